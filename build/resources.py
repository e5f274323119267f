#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources), run as: python3 build/resources.py <project dir>.

- unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs into target/test-classes);
- compiles each AAR's res/ and src/main/res with Debian's aapt2, links them (and src/main/assets)
  against the framework jar into target/resources.ap_, with final ids, and writes the app's R.java;
- writes an R class for each library package, holding that library's own symbols (its R.txt) with the
  linked ids;
- writes Robolectric's com/android/tools/test_config.properties for binary resources.
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.dorrovia.friggatrack"
# Later -R units win on conflicts: the libraries that build on others come last, the app at the very end.
LAST = ("appcompat-resources", "appcompat", "material", "qmui")


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def unpack_jars(aar, name, dest, work):
    stamp = os.path.join(work, name + "." + os.path.basename(dest) + ".done")
    if os.path.exists(stamp) and os.path.isdir(dest):
        return
    os.makedirs(dest, exist_ok=True)
    for entry in aar.namelist():
        if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
            jar_path = os.path.join(work, name + "-" + os.path.basename(entry))
            with open(jar_path, "wb") as out:
                out.write(aar.read(entry))
            with zipfile.ZipFile(jar_path) as jar:
                for member in jar.namelist():
                    if not member.startswith("META-INF/"):
                        jar.extract(member, dest)
    open(stamp, "w").close()


def read_symbols(text):
    symbols = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, symbols, linked, gen):
    by_type = {}
    for (res_type, name), (java_type, value) in symbols.items():
        java_type, value = linked.get((res_type, name), (java_type, value))
        by_type.setdefault(res_type, []).append("        public static final %s %s = %s;" % (
            java_type, name, value.replace("{", "new int[] {") if java_type == "int[]" else value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for res_type in sorted(by_type):
            out.write("    public static final class %s {\n%s\n    }\n" % (res_type, "\n".join(sorted(by_type[res_type]))))
        out.write("}\n")


def main():
    base = os.path.abspath(sys.argv[1])
    target = os.path.join(base, "target")
    work = os.path.join(target, "aapt", "libs")
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(work, exist_ok=True)

    for path in glob.glob(os.path.join(target, "aars", "test", "*.aar")):
        with zipfile.ZipFile(path) as aar:
            unpack_jars(aar, os.path.basename(path)[:-4], os.path.join(target, "test-classes"), work)

    units, lib_symbols = [], {}
    for path in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar"))):
        name = os.path.basename(path)[:-4]
        with zipfile.ZipFile(path) as aar:
            unpack_jars(aar, name, os.path.join(target, "classes"), work)
            names = aar.namelist()
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            if "R.txt" in names:
                lib_symbols.setdefault(package, {}).update(read_symbols(aar.read("R.txt").decode()))
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not res:
                continue
            flat = os.path.join(work, name + ".zip")
            if not os.path.exists(flat):
                res_dir = os.path.join(work, name)
                for entry in res:
                    aar.extract(entry, res_dir)
                run(["aapt2", "compile", "--dir", os.path.join(res_dir, "res"), "-o", flat])
            units.append((name, flat))
    rank = lambda unit: next((i + 1 for i, last in enumerate(LAST) if unit[0].startswith(last + "-")), 0)
    units.sort(key=rank)

    link = ["aapt2", "link", "-I", os.path.join(target, "aapt", "aapt-framework.jar"),
            "--manifest", os.path.join(base, "src", "main", "AndroidManifest.xml"), "--auto-add-overlay"]
    for _, flat in units:
        link += ["-R", flat]
    app_res = os.path.join(base, "src", "main", "res")
    if os.path.isdir(app_res):
        app_flat = os.path.join(target, "aapt", "app.zip")
        if os.path.exists(app_flat):
            os.remove(app_flat)
        run(["aapt2", "compile", "--dir", app_res, "-o", app_flat])
        link += ["-R", app_flat]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        link += ["-A", assets]
    r_txt = os.path.join(target, "aapt", "R.txt")
    link += ["--java", gen, "--custom-package", APP_PACKAGE, "--output-text-symbols", r_txt,
             "-o", os.path.join(target, "resources.ap_")]
    run(link)

    with open(r_txt) as f:
        linked = read_symbols(f.read())
    for package, symbols in lib_symbols.items():
        if package != APP_PACKAGE:
            write_r(package, symbols, linked, gen)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(base, "src", "main", "AndroidManifest.xml"), os.path.join(target, "resources.ap_"),
            APP_PACKAGE))


if __name__ == "__main__":
    main()
