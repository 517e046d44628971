import re,sys
repo,w=sys.argv[1],sys.argv[2]
bad=[l.strip() for l in open(w+'/bad.txt') if l.strip()]
bad=sorted(set(b.replace('src/main/java/','').replace('stubs/','') for b in bad if b.startswith(('src/','stubs/'))))
p=open(repo+'/pom.xml').read()
body=''.join('            <exclude>%s</exclude>\n'%b for b in bad)
p=re.sub(r'(<excludes>\n)(.*?)(          </excludes>)',lambda m:m.group(1)+body+m.group(3),p,flags=re.S)
open(repo+'/pom.xml','w').write(p)
print(len(bad),'excluded')
