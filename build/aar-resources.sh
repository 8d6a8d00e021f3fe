#!/bin/bash
# Unpacks the AARs that Maven copied (it puts none on a class path): the app's into the build's
# classes, the tests' own into the test classes. Then Debian's aapt runs over the app's and the
# libraries' res: R.java for the app and every library package, and target/resources.apk for
# Robolectric.
set -e
T=target; U=$T/aar; R=$T/generated-sources/r
rm -rf $U $R; mkdir -p $U $R $T/classes $T/test-classes
res=(); pkgs=()
for a in $T/aars-all/*.aar; do
    n=$(basename $a); d=$U/${n%.aar}; unzip -qo $a -d $d
    to=$T/test-classes; [ -f $T/aars/$n ] && to=$T/classes
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $to -x 'META-INF/*'
    done
    if [ $to = $T/classes ] && [ -d $d/res ]; then
        res+=(-S $d/res)
        pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $(IFS=:; echo "${pkgs[*]}") -J $R -F $T/resources.apk
