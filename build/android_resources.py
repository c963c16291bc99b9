#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Maven copies the AARs to target/aar/main and target/aar/test but puts none on a class path. This
script unpacks their classes into target/classes (test-only AARs into target/test-classes), runs
Debian's aapt over src/main/res and the AARs' res to make the R sources and target/resources.ap_,
and writes the properties file from which Robolectric reads the manifest and the resources."""
import glob
import io
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "org.fenbelia.studios.customimagedice"


def unpack(aar, classes_dir, res_dir):
    """Extracts the AAR's jars into classes_dir and its res/ into res_dir; returns its package."""
    with zipfile.ZipFile(aar) as archive:
        for name in archive.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(archive.read(name))) as jar:
                    jar.extractall(classes_dir)
            elif name.startswith("res/") and not name.endswith("/"):
                path = os.path.join(res_dir, name[len("res/"):])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as out:
                    out.write(fix_resource(name, archive.read(name)))
        manifest = archive.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def fix_resource(name, data):
    """aapt v1 takes neither <id name="x"/> nor the android:lStar attribute of API 31."""
    if not re.match(r"res/values[^/]*/[^/]+\.xml$", name):
        return data
    text = data.decode("utf-8")
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    return text.encode("utf-8")


def main():
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar")))
    main_names = {os.path.basename(aar) for aar in main_aars}
    test_aars = [aar for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "test", "*.aar")))
                 if os.path.basename(aar) not in main_names]

    res_root = os.path.join(TARGET, "aar-res")
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    for path in (res_root, r_dir):
        shutil.rmtree(path, ignore_errors=True)

    packages = []
    res_dirs = []
    for aar in main_aars:
        res_dir = os.path.join(res_root, os.path.basename(aar)[:-len(".aar")])
        package = unpack(aar, os.path.join(TARGET, "classes"), res_dir)
        if os.path.isdir(res_dir):
            packages.append(package)
            res_dirs.append(res_dir)
    for aar in test_aars:
        unpack(aar, os.path.join(TARGET, "test-classes"), os.path.join(res_root, "test"))

    os.makedirs(r_dir)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", os.path.join(ROOT, "src", "main", "res")]
    for res_dir in res_dirs:
        command += ["-S", res_dir]
    command += ["-I", FRAMEWORK_RES, "--extra-packages", ":".join(sorted(set(packages))),
                "-J", r_dir, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)

    # androidx.core reads the styleable index that was dropped above.
    for r_java in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
        with open(r_java, encoding="utf-8") as f:
            text = f.read()
        match = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\d+);", text)
        if match and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(match.group(0), match.group(0)
                                + "\n        public static final int ColorStateListItem_android_lStar = "
                                + match.group(1) + ";")
            with open(r_java, "w", encoding="utf-8") as f:
                f.write(text)

    config_dir = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=" + MANIFEST + "\n")
        f.write("android_resource_apk=" + os.path.join(TARGET, "resources.ap_") + "\n")
        f.write("android_custom_package=" + PACKAGE + "\n")


if __name__ == "__main__":
    main()
