#!/usr/bin/env python3
"""Android step of the Maven build (run by exec-maven-plugin at generate-sources).

Unpacks the AARs on the class paths (classes into target/classes or target/test-classes),
rewrites their resources to the syntax Debian's aapt (v1) reads, links app and library
resources against framework-res.apk, writes the R classes and Robolectric's test_config.

usage: android.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

base, target = sys.argv[1], sys.argv[2]
out = os.path.join(target, "android")
aars = os.path.join(out, "aar")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")


def read_cp(name):
    text = open(os.path.join(out, name)).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(aars, name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest + ".tmp")
        os.rename(dest + ".tmp", dest)
    return dest


def extract_jar(jar, into):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            n = info.filename
            if n.endswith("/") or n.upper().startswith("META-INF/MANIFEST") or n.endswith((".SF", ".RSA", ".DSA")):
                continue
            path = os.path.join(into, n)
            if os.path.exists(path):
                continue
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with z.open(info) as src, open(path, "wb") as dst:
                shutil.copyfileobj(src, dst)


def aar_classes(dest, into):
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            extract_jar(jar, into)


def manifest_package(dest):
    m = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read())
    return m.group(1)


# ---- resources rewritten for aapt v1 ----

MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
PERCENT_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%)\s*</dimen>')
AAPT_ATTR = re.compile(r'<aapt:attr\s+name="([^"]+)"\s*>\s*(.*?)\s*</aapt:attr>', re.S)
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_TAG = re.compile(r'<attr\s[^>]*name="android:[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')


def rewrite_res(src, dest, macros):
    """Copies one res folder, rewriting aapt2-only syntax."""
    inline = 0
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        for f in files:
            sp = os.path.join(root, f)
            dp = os.path.join(dest, rel, f)
            os.makedirs(os.path.dirname(dp), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(sp, dp)
                continue
            text = open(sp, encoding="utf-8").read()
            text = MACRO.sub("", text)
            text = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
            text = PERCENT_DIMEN.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = STYLEABLE.sub(lambda m: m.group(1) + ATTR_TAG.sub(lambda a: FORMAT.sub("", a.group(0)), m.group(2)) + m.group(3), text)
            for name, value in macros.items():
                text = text.replace("@macro/" + name, value)
            while True:
                m = AAPT_ATTR.search(text)
                if not m:
                    break
                inline += 1
                folder = rel.split(os.sep)[0].split("-")[0]
                fname = "%s_inline_%d" % (f[:-4], inline)
                body = m.group(2)
                if not body.startswith("<?xml"):
                    head = '<?xml version="1.0" encoding="utf-8"?>\n'
                    ns = ' xmlns:android="http://schemas.android.com/apk/res/android"'
                    body = re.sub(r"^(<[\w.:-]+)", lambda t: t.group(1) + ns, body, count=1) if "xmlns:android" not in body else body
                    body = head + body
                with open(os.path.join(dest, rel, fname + ".xml"), "w", encoding="utf-8") as o:
                    o.write(body)
                attr = m.group(1)
                open_tag_end = text.rfind(">", 0, m.start())
                # the parent element gets the attribute pointing at the extracted file
                tag_start = text.rfind("<", 0, open_tag_end)
                parent = text[tag_start:open_tag_end]
                closing = "/" if parent.endswith("/") else ""
                new_parent = parent.rstrip("/") + ' %s="@%s/%s"' % (attr, folder, fname) + closing
                text = text[:tag_start] + new_parent + text[open_tag_end:m.start()] + text[m.end():]
            text = text.replace(' xmlns:aapt="http://schemas.android.com/aapt"', "")
            with open(dp, "w", encoding="utf-8") as o:
                o.write(text)


def collect_macros(res_dirs):
    macros = {}
    for d in res_dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if f.endswith(".xml"):
                    for m in MACRO.finditer(open(os.path.join(root, f), encoding="utf-8").read()):
                        macros[m.group(1)] = m.group(2).strip()
    return macros


def framework_names():
    cache = os.path.join(out, "framework.txt")
    if not os.path.exists(cache):
        dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r"android:(\w+/\w+):", dump)))
        open(cache, "w").write("\n".join(names))
    return set(open(cache).read().split())


def android_r(android_all, rtype):
    text = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$" + rtype],
                          capture_output=True, text=True).stdout
    return dict(re.findall(r"int (\w+) = (-?\d+);", text))


def ext_package(res_dirs, android_all):
    """A tiny package named android declaring the framework resources newer than API 29."""
    refs = set()
    for d in res_dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                t = open(os.path.join(root, f), encoding="utf-8").read()
                refs.update(re.findall(r"[@?]android:(\w+)/(\w+)", t))
                refs.update(("attr", a) for a in re.findall(r"\?android:(\w+)\b(?!/)", t))
                refs.update(("attr", a) for a in re.findall(r"\sandroid:(\w+)\s*=", t))
                refs.update(("attr", a) for a in re.findall(r'name="android:(\w+)"', t))
    known = framework_names()
    missing = sorted(r for r in refs if "%s/%s" % r not in known)
    ext_dir = os.path.join(out, "ext")
    shutil.rmtree(ext_dir, ignore_errors=True)
    os.makedirs(os.path.join(ext_dir, "res", "values"))
    ids = {}
    lines = []
    for rtype, name in missing:
        if rtype not in ids:
            ids[rtype] = android_r(android_all, rtype)
        if name not in ids[rtype]:
            continue
        rid = int(ids[rtype][name]) & 0xffffffff
        lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, rid))
        if rtype == "attr":
            fmt = "float" if name == "lStar" else "reference|color|dimension|boolean|integer|float|string"
            lines.append('  <attr name="%s" format="%s"/>' % (name, fmt))
        elif rtype == "color":
            lines.append('  <color name="%s">#ff000000</color>' % name)
        elif rtype == "dimen":
            lines.append('  <dimen name="%s">0dp</dimen>' % name)
        elif rtype == "string":
            lines.append('  <string name="%s">%s</string>' % (name, name))
        elif rtype == "style":
            lines.append('  <style name="%s"/>' % name)
        elif rtype == "id":
            lines.append('  <item type="id" name="%s"/>' % name)
        else:
            lines.append('  <item type="%s" name="%s">@null</item>' % (rtype, name))
    with open(os.path.join(ext_dir, "res", "values", "public.xml"), "w") as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(lines))
    with open(os.path.join(ext_dir, "AndroidManifest.xml"), "w") as o:
        o.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(out, "ext.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(ext_dir, "AndroidManifest.xml"),
                    "-S", os.path.join(ext_dir, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def id_folder(res_dirs):
    ids = set()
    for d in res_dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if f.endswith(".xml"):
                    ids.update(re.findall(r'@\+?id/([\w.]+)', open(os.path.join(root, f), encoding="utf-8").read()))
    folder = os.path.join(out, "ids", "values")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "ids.xml"), "w") as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n'
                % "\n".join('  <item type="id" name="%s"/>' % i for i in sorted(ids)))
    return os.path.dirname(folder)


# ---- R classes ----

def parse_rtxt(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, table, names=None):
    folder = os.path.join(out, "r", *package.split("."))
    os.makedirs(folder, exist_ok=True)
    by_type = {}
    for (rtype, name), (jtype, value) in sorted(table.items()):
        if names is not None and (rtype, name) not in names:
            continue
        by_type.setdefault(rtype, []).append((name, jtype, value))
    with open(os.path.join(folder, "R.java"), "w") as o:
        o.write("/* Written by build/android.py from the linked resources. */\npackage %s;\n\npublic final class R {\n" % package)
        for rtype, entries in sorted(by_type.items()):
            o.write("  public static final class %s {\n" % rtype)
            for name, jtype, value in entries:
                if jtype == "int[]":
                    o.write("    public static final int[] %s = %s;\n" % (name, value))
                else:
                    o.write("    public static final int %s = %s;\n" % (name, value))
            o.write("  }\n")
        o.write("}\n")


def main():
    os.makedirs(aars, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    compile_cp = read_cp("compile.cp")
    test_cp = read_cp("test.cp")
    android_all = next(p for p in compile_cp if "android-all" in p)

    libs = []
    for aar in [p for p in compile_cp if p.endswith(".aar")]:
        dest = unpack(aar)
        aar_classes(dest, classes)
        libs.append(dest)
    for aar in [p for p in test_cp if p.endswith(".aar") and p not in compile_cp]:
        aar_classes(unpack(aar), test_classes)

    lib_res = [os.path.join(d, "res") for d in libs if os.path.isdir(os.path.join(d, "res"))]
    macros = collect_macros(lib_res)
    fixed_root = os.path.join(out, "res")
    shutil.rmtree(fixed_root, ignore_errors=True)
    fixed = []
    for r in lib_res:
        dest = os.path.join(fixed_root, os.path.basename(os.path.dirname(r)))
        rewrite_res(r, dest, macros)
        fixed.append(dest)
    app_res = os.path.join(base, "src", "main", "res")
    res_dirs = ([app_res] if os.path.isdir(app_res) else []) + fixed
    ext = ext_package(res_dirs, android_all)
    ids = id_folder(res_dirs)

    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    assets = os.path.join(base, "src", "main", "assets")
    if not os.path.isdir(assets):
        # The app ships no assets; aapt and Robolectric still want a folder.
        assets = os.path.join(out, "assets")
        os.makedirs(assets, exist_ok=True)
    apk = os.path.join(out, "resources.ap_")
    shutil.rmtree(os.path.join(out, "r"), ignore_errors=True)
    os.makedirs(os.path.join(out, "gen"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", ext, "-I", FRAMEWORK, "-A", assets, "-F", apk, "-J", os.path.join(out, "gen"), "--output-text-symbols", out]
    for d in res_dirs + [ids]:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)

    linked = parse_rtxt(os.path.join(out, "R.txt"))
    write_r("com.dravatix", linked)
    packages = {}
    for d in libs:
        rtxt = os.path.join(d, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.setdefault(manifest_package(d), set()).update(parse_rtxt(rtxt).keys())
    for package, names in packages.items():
        if package != "com.dravatix":
            write_r(package, linked, names)

    cfg = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as o:
        o.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.dravatix\n" % (manifest, apk, assets))


main()
