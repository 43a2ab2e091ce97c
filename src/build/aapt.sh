#!/bin/bash
# Run by Maven before compiling: unpacks the AARs it copied (their classes.jar onto the class path of their
# scope: test-aar-classes for tests), then Debian's aapt makes R for the app and each AAR with resources, and the resource apk Robolectric reads.
set -e
t=target
res=() pkgs=()
for scope in compile test; do
	out=$t/classes; [ $scope = test ] && out=$t/test-aar-classes
	mkdir -p $out
	for a in $t/aar/$scope/*.aar; do
		d=$t/aar/$(basename $a .aar)
		rm -rf $d && unzip -qo $a -d $d
		unzip -qo $d/classes.jar -d $out
		if [ $scope = compile ] && [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
			res+=(-S $d/res)
			pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
		fi
	done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages $(IFS=:; echo "${pkgs[*]}") -I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r -F $t/app.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.beldador.newsdenver
END
