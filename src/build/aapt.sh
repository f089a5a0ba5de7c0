#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into the class path,
# res/ to aapt), then has Debian's aapt make R for the app and each AAR, and the resource apk.
set -euo pipefail
t=target
res=() pkgs=()
unpack()
{
	for aar in "$t/aar/$1"/*.aar; do
		d="${aar%.aar}"
		mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
		[ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$d/classes.jar")
		if [ "$1" = main ] && [ -d "$d/res" ]; then
			res+=(-S "$d/res")
			[ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
		fi
	done
}
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r
unpack main $t/classes
unpack test $t/test-aar-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
	-A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_ \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")"
