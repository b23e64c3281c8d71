#!/usr/bin/env python3
"""Pins every resource in src/main/res to the id that the committed R.java gives it.

Writes src/main/res/values/public.xml (a <public> line for each resource that exists, since aapt
refuses one for a resource it cannot find) and src/main/res/values/ids.xml (every R.id name).
The build runs it before aapt, so neither file goes stale; both are generated, not committed.
"""
import os
import re

ROOT = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/melnevik/smarthomexr/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "integer": "integer", "attr": "attr", "string-array": "array", "array": "array",
              "integer-array": "array", "bool": "bool", "drawable": "drawable"}


def existing():
    """(type, R name) -> resource name as written in res/."""
    found = {}
    for folder in sorted(os.listdir(RES)):
        path = os.path.join(RES, folder)
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(path)):
            if kind != "values":
                found[(kind, name.split(".")[0])] = name.split(".")[0]
                continue
            if name in GENERATED:
                continue
            text = open(os.path.join(path, name), encoding="utf-8").read()
            for tag, value in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag in VALUE_TAGS:
                    found[(VALUE_TAGS[tag], value.replace(".", "_"))] = value
    return found


def main():
    found = existing()
    public, ids = [], []
    kind = None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if not m or kind == "styleable":
            continue
        name, number = m.group(1), int(m.group(2))
        if kind == "id":
            ids.append('    <item type="id" name="%s"/>' % name)
        elif (kind, name) not in found:
            continue
        else:
            name = found[(kind, name)]
        public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
    os.makedirs(os.path.join(RES, "values"), exist_ok=True)
    for file_name, lines in (("ids.xml", ids), ("public.xml", public)):
        with open(os.path.join(RES, "values", file_name), "w", encoding="utf-8") as out:
            out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            out.write("\n".join(lines) + "\n</resources>\n")


if __name__ == "__main__":
    main()
