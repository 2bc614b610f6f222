#!/usr/bin/env python3
"""Rewrites an Android res/ folder so that Debian's aapt1 (with the API 29 framework-res.apk) accepts it.

  res_compat.py SRC_RES OUT_RES     copy SRC_RES to OUT_RES with the rewrites below
  res_compat.py --fix-r GEN_DIR RES adds R.navigation (from RES's navigation graphs) and the lStar aliases to every R.java

Rewrites: folders qualified -vNN with NN > 29 are left out; navigation*/ becomes xml*/ (aapt1 has no navigation type);
<macro> values are inlined; <id name=x/> becomes <item type="id">; fraction dimens become fraction items;
android: attrs in styleables lose their format, duplicates and android:lStar; "@id/ becomes "@+id/ outside values;
data-binding layouts (a <layout> root) lose the <layout> wrapper and its <data>, as the data-binding compiler does
(their views carry the "layout/..._0" and "binding_N" tags themselves).
"""
import os, re, shutil, sys

NAV_LIST = "navigation-graphs.txt"


def api_level(folder):
    m = re.search(r"-v(\d+)(-|$)", folder)
    return int(m.group(1)) if m else 0


def fix_styleable(block):
    seen = set()

    def attr(m):
        tag = m.group(0)
        name = re.search(r'name="([^"]+)"', tag).group(1)
        if name == "android:lStar" or name in seen:
            return ""
        seen.add(name)
        if name.startswith("android:"):
            tag = re.sub(r'\s+format="[^"]*"', "", tag)
        return tag

    return re.sub(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", attr, block, flags=re.S)


def fix_values(text, macros):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>|<macro\b[^>]*/>", "", text, flags=re.S)
    text = re.sub(r"<id(\s+name=)", r'<item type="id"\1', text)
    text = re.sub(r"<id(\s*/?>)", r'<item type="id"\1', text)
    text = text.replace("</id>", "</item>")
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", lambda m: fix_styleable(m.group(0)), text, flags=re.S)
    return text


def strip_binding_layout(text):
    """<layout xmlns..><data>..</data><Root ../></layout> -> <Root xmlns.. ../>."""
    wrapper = re.search(r"<layout\b([^>]*)>", text)
    if not wrapper:
        return text
    namespaces = re.findall(r'xmlns:\w+="[^"]*"', wrapper.group(1))
    text = text[:wrapper.start()] + text[wrapper.end():]
    text = re.sub(r"</layout>\s*$", "\n", text.rstrip())
    text = re.sub(r"<data\b[^>]*/>|<data\b.*?</data>", "", text, count=1, flags=re.S)
    root = re.search(r"<(?![?!])[\w.:]+", text)
    missing = [ns for ns in namespaces if ns.split("=")[0] not in text]
    if missing:
        text = text[:root.end()] + " " + " ".join(missing) + text[root.end():]
    return text


def inline_macros(text, macros):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    return text


def copy_res(src, out):
    if os.path.exists(out):
        shutil.rmtree(out)
    os.makedirs(out)
    macros, graphs = {}, []
    for folder in os.listdir(src):
        if folder.startswith("values") and os.path.isdir(os.path.join(src, folder)):
            for f in os.listdir(os.path.join(src, folder)):
                with open(os.path.join(src, folder, f), encoding="utf-8") as fh:
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()):
                        macros[m.group(1)] = m.group(2).strip()
    for folder in sorted(os.listdir(src)):
        path = os.path.join(src, folder)
        if not os.path.isdir(path) or api_level(folder) > 29:
            continue
        target = re.sub(r"^navigation", "xml", folder)
        os.makedirs(os.path.join(out, target), exist_ok=True)
        for f in os.listdir(path):
            source, dest = os.path.join(path, f), os.path.join(out, target, f)
            if not f.endswith(".xml"):
                shutil.copyfile(source, dest)
                continue
            if folder.startswith("navigation"):
                graphs.append(f[:-4])
            with open(source, encoding="utf-8") as fh:
                text = inline_macros(fh.read(), macros)
            if folder.startswith("values"):
                text = fix_values(text, macros)
            else:
                if folder.startswith("layout"):
                    text = strip_binding_layout(text)
                text = text.replace('"@id/', '"@+id/').replace("@navigation/", "@xml/")
            with open(dest, "w", encoding="utf-8") as fh:
                fh.write(text)
    with open(os.path.join(os.path.dirname(out.rstrip("/")), os.path.basename(out.rstrip("/")) + "." + NAV_LIST), "w") as fh:
        fh.write("\n".join(sorted(set(graphs))))


def fix_r(gen, res):
    with open(res.rstrip("/") + "." + NAV_LIST) as fh:
        graphs = [g for g in fh.read().split() if g]
    for root, _, files in os.walk(gen):
        for f in files:
            if f != "R.java":
                continue
            path = os.path.join(root, f)
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            text = re.sub(r"(public static (?:final )?int )(\w+)_lStar(\s*=\s*\d+;)",
                          r"\1\2_lStar\3 \1\2_android_lStar\3", text)
            if graphs:
                xml = re.search(r"public static final class xml \{(.*?)\n    \}", text, flags=re.S)
                fields = []
                for g in graphs:
                    m = re.search(r"public static (?:final )?int " + g + r"\s*=\s*(0x[0-9a-f]+);", xml.group(1)) if xml else None
                    if m:
                        fields.append(f"        public static final int {g}={m.group(1)};")
                if fields:
                    text = re.sub(r"\n\}\s*$", "\n    public static final class navigation {\n" + "\n".join(fields) + "\n    }\n}\n", text)
            with open(path, "w", encoding="utf-8") as fh:
                fh.write(text)


if __name__ == "__main__":
    if sys.argv[1] == "--fix-r":
        fix_r(sys.argv[2], sys.argv[3])
    else:
        copy_res(sys.argv[1], sys.argv[2])
