#!/usr/bin/env python3
"""Makes an AAR's res/ (written for aapt2) acceptable to aapt v1 without changing resource names or R fields:
 1. <id name="x"/>            -> <item type="id" name="x"/>
 2. <attr name="android:foo" format="..."/> inside declare-styleable -> drop format (framework attr reference)"""
import sys,os,re
root=sys.argv[1]
for dp,dn,fn in os.walk(root):
    if not os.path.basename(dp).startswith('values'): continue
    for f in fn:
        if not f.endswith('.xml'): continue
        p=os.path.join(dp,f); s=open(p,encoding='utf8').read(); o=s
        s,n1=re.subn(r'<id(\s+name="[^"]*")\s*/>',r'<item type="id"\1/>',s)
        s,n1b=re.subn(r'<id(\s+name="[^"]*")\s*>\s*</id>',r'<item type="id"\1/>',s)
        # 4. <dimen name="x">30%</dimen> (fraction in <dimen>) -> <item name="x" type="dimen">30%</item>
        s,n4=re.subn(r'<dimen(\s+name="[^"]*")>\s*([-\d.]+%p?)\s*</dimen>',r'<item\1 type="dimen">\2</item>',s)
        def fix(m):
            return re.sub(r'\s+format="[^"]*"','',m.group(0))
        s,n2=re.subn(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',lambda m: fix(m) if 'format=' in m.group(0) else m.group(0),s)
        n2=sum(1 for a,b in zip(re.findall(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',o),re.findall(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',s)) if a!=b)
        if s!=o:
            open(p,'w',encoding='utf8').write(s)
            print(f'{os.path.relpath(p,root)}: id-tags={n1+n1b} android-attr-format-stripped={n2} fraction-dimens={n4}')
# 3. aapt v1 rejects forward references "@id/x" to ids only created later by "@+id/x" in another file;
#    declare every id referenced by @id/ in non-values XML as <item type="id"> in values/aapt1_ids.xml
refs=set()
if os.environ.get('NOIDS'): sys.exit(0)
for dp,dn,fn in os.walk(root):
    if os.path.basename(dp).startswith('values'): continue
    for f in fn:
        if f.endswith('.xml'):
            refs|=set(re.findall(r'"@id/([\w.]+)"',open(os.path.join(dp,f),encoding='utf8').read()))
if refs:
    os.makedirs(os.path.join(root,'values'),exist_ok=True)
    with open(os.path.join(root,'values','aapt1_ids.xml'),'w') as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'+''.join(f'    <item type="id" name="{r}"/>\n' for r in sorted(refs))+'</resources>\n')
    print(f'values/aapt1_ids.xml: declared {len(refs)} @id/ forward-referenced ids')
