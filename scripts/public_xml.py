#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under src/main/res to the id
that the first commit's R.java gives it, so that aapt's ids match the R classes in the sources."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/cn/com/prinofen/mvclip/R.java'), encoding='utf-8').read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n\t\}', rjava, re.S):
    kind = block.group(1)
    for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', block.group(2)):
        if kind != 'styleable':
            ids[(kind, name)] = int(value)

defined = set()
layout_ids = set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
              'attr': 'attr', 'string-array': 'array', 'array': 'array', 'integer-array': 'array',
              'drawable': 'drawable', 'integer': 'integer'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            for tag, name in re.findall(r'<(\w[\w-]*)\s+name="([^"]+)"', text):
                if tag == 'item':
                    m = re.search(r'<item\s+name="%s"[^>]*type="(\w+)"|<item\s+type="(\w+)"\s+name="%s"'
                                  % (re.escape(name), re.escape(name)), text)
                    if m:
                        defined.add((m.group(1) or m.group(2), name))
                elif tag in value_tags:
                    defined.add((value_tags[tag], name))
            for name in re.findall(r'<attr\s+name="([^":]+)"', text):
                defined.add(('attr', name))
        else:
            defined.add((kind, f.split('.')[0]))
        if kind == 'layout' or kind == 'menu':
            text = open(path, encoding='utf-8').read()
            layout_ids.update(re.findall(r'@\+id/(\w+)', text))

def write(out, text):
    if not os.path.exists(out) or open(out, encoding='utf-8').read() != text:
        open(out, 'w', encoding='utf-8').write(text)

# aapt pins an id only when values/ defines it, so every @+id of the layouts is listed in ids.xml too
write(os.path.join(res, 'values/ids.xml'), '<?xml version="1.0" encoding="utf-8"?>\n'
      '<!-- Written by scripts/public_xml.py: the ids that the layouts declare. -->\n<resources>\n'
      + ''.join('    <item type="id" name="%s"/>\n' % n for n in sorted(layout_ids)) + '</resources>\n')
defined.update(('id', n) for n in layout_ids)

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by scripts/public_xml.py: ids from R.java. -->',
         '<resources>']
missing = []
for kind, name in sorted(defined):
    if (kind, name) in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    else:
        missing.append('%s/%s' % (kind, name))
lines.append('</resources>')
write(os.path.join(res, 'values/public.xml'), '\n'.join(lines) + '\n')
if missing:
    sys.exit('resources with no id in R.java: ' + ', '.join(missing))
