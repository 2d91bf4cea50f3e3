# Run by Maven (exec-maven-plugin) in generate-sources: unpacks the AARs that copy-dependencies
# put in target/aars, their classes into target/classes; aapt then builds R for the app and each
# AAR, and target/resources.ap_ for Robolectric, from the app's res/ and theirs.
set -e
cd target
mkdir -p classes r
res="-S ../src/main/res"
pkgs=""
for aar in aars/*.aar; do
	d=${aar%.aar}
	rm -rf "$d"
	unzip -qo "$aar" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
	if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
	case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs:$p" ;; esac
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml $res \
	-I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
