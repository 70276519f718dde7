#!/usr/bin/env python3
"""Keeps aapt's resource ids equal to the hand-held R.java.

Without arguments: writes src/main/res/values/public.xml (every resource that res/ defines, pinned to its
R.java value) and ids.xml (every R.id name). With --check: compares target/aapt-gen/R.txt with R.java.
"""
import os, re, sys, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/selveno/qujia/R.java')
SKIP = ('public.xml', 'ids.xml')


def r_values():
	values, kind = {}, None
	for line in open(R_JAVA, encoding='utf-8'):
		m = re.search(r'static final class (\w+)', line)
		if m:
			kind = m.group(1)
			continue
		m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
		if m and kind != 'styleable':
			values[(kind, m.group(1))] = int(m.group(2), 0)
	return values


def defined():
	found = set()
	for folder in sorted(os.listdir(RES)):
		kind = folder.split('-')[0]
		for name in sorted(os.listdir(os.path.join(RES, folder))):
			path = os.path.join(RES, folder, name)
			if kind != 'values':
				found.add((kind, name.split('.')[0]))
				continue
			if name in SKIP:
				continue
			for el in ET.parse(path).getroot():
				tag = el.tag
				if tag == 'declare-styleable':
					for attr in el.findall('attr'):
						found.add(('attr', attr.get('name')))
					continue
				if tag == 'item':
					tag = el.get('type')
				elif tag in ('string-array', 'integer-array'):
					tag = 'array'
				found.add((tag, el.get('name')))
	return found


def write():
	values = r_values()
	lines = []
	for kind, name in sorted(defined() | {k for k in values if k[0] == 'id'}):
		key = (kind, name.replace('.', '_'))
		if key not in values:
			sys.exit('not in R.java: %s/%s' % (kind, name))
		lines.append('\t<public type="%s" name="%s" id="0x%08x" />' % (kind, name, values[key]))
	head = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
	with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
		f.write(head + '\n'.join(lines) + '\n</resources>\n')
	ids = sorted(name for kind, name in values if kind == 'id')
	with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
		f.write(head + ''.join('\t<item type="id" name="%s" />\n' % n for n in ids) + '</resources>\n')


def check():
	values, bad = r_values(), 0
	for line in open(os.path.join(ROOT, 'target/aapt-gen/R.txt'), encoding='utf-8'):
		parts = line.split()
		if parts[0] == 'int' and parts[1] != 'styleable':
			want = values.get((parts[1], parts[2]))
			if want != int(parts[3], 0):
				print('R.txt %s/%s = %s, R.java = %s' % (parts[1], parts[2], parts[3], want))
				bad += 1
	sys.exit(1 if bad else 0)


if __name__ == '__main__':
	check() if '--check' in sys.argv else write()
