#!/usr/bin/env python3
"""Android steps that Maven lacks, run in generate-sources (see pom.xml).

1. Mirrors src/main/java into target/included-src (links), leaving out the paths that
   build-excluded.txt lists: files of the first commit that do not compile yet.
2. Unzips each AAR of target/aar: its classes go to target/classes, its res/ is fixed for
   aapt v1 (<id name>, android:lStar).
3. Pins every resource that src/main/res defines to its id in the committed R.java (public.xml).
4. Runs aapt: R classes of the AAR packages into target/generated-sources/r and the resource
   table into target/resources.ap_ (read by Robolectric). The namespace's R stays the committed one.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def mirror_sources():
    excluded = set()
    listing = os.path.join(ROOT, 'build-excluded.txt')
    if os.path.exists(listing):
        for line in open(listing, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                excluded.add(line.rstrip('/'))
    out = os.path.join(T, 'included-src')
    shutil.rmtree(out, ignore_errors=True)
    for folder, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(folder, name)
            rel = os.path.relpath(path, ROOT)
            if any(rel == e or rel.startswith(e + '/') for e in excluded):
                continue
            target = os.path.join(out, os.path.relpath(path, SRC))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            os.symlink(path, target)


def fix_res(folder):
    for base, _, files in os.walk(folder):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(base, name)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name=', '<item type="id" name=', text)
            fixed = re.sub(r'^\s*<attr name="android:lStar"\s*/>\s*$\n?', '', fixed, flags=re.M)
            fixed = re.sub(r'\s*android:lStar="[^"]*"', '', fixed)
            if fixed != text:
                open(path, 'w', encoding='utf-8').write(fixed)


def unpack_aars():
    """Returns (res folders, packages) of the AARs."""
    aar_dir = os.path.join(T, 'aar')
    out = os.path.join(T, 'aar-x')
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(out, name[:-4])
        stamp = os.path.join(dest, '.done')
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                z.extractall(dest)
            jar = os.path.join(dest, 'classes.jar')
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
            if os.path.isdir(os.path.join(dest, 'res')):
                fix_res(os.path.join(dest, 'res'))
            open(stamp, 'w').close()
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(dest, 'res')) and os.listdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
    return res_dirs, packages


def defined_resources():
    found = set()
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, name)
            if kind == 'values':
                text = open(path, encoding='utf-8').read()
                for tag, type_attr, res_name in re.findall(
                        r'<(string|color|style|item|string-array|dimen|bool)\b([^>]*?)name="([^"]+)"', text):
                    if tag == 'item':
                        m = re.search(r'type="([^"]+)"', type_attr)
                        if not m:
                            continue
                        tag = m.group(1)
                    if tag == 'string-array':
                        tag = 'array'
                    found.add((tag, res_name.replace('.', '_')))
            else:
                found.add((kind, name.split('.')[0]))
    return found


def write_public():
    r_java = open(os.path.join(SRC, 'com', 'syvinia', 'browser', 'R.java'), encoding='utf-8').read()
    defined = defined_resources()
    names = {}
    for block in re.finditer(r'class (\w+) \{(.*?)\n    \}', r_java, re.S):
        kind = block.group(1)
        for field, value in re.findall(r'int (\w+) = (\d+);', block.group(2)):
            if (kind, field) in defined:
                names[(kind, field)] = int(value)
    # style names carry dots in XML; R.java writes them with underscores
    styles = {}
    for folder in os.listdir(RES):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(RES, folder)):
                for s in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(RES, folder, name), encoding='utf-8').read()):
                    styles[s.replace('.', '_')] = s
    out = os.path.join(T, 'res-public', 'values')
    os.makedirs(out, exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (kind, field), value in sorted(names.items(), key=lambda kv: kv[1]):
        xml_name = styles.get(field, field) if kind == 'style' else field
        lines.append(f'  <public type="{kind}" name="{xml_name}" id="0x{value:08x}"/>')
    lines.append('</resources>')
    open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
    return os.path.join(T, 'res-public')


def run_aapt(res_dirs, packages, public_dir):
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-S', public_dir, '-S', RES]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(sorted(set(packages))),
            '-J', gen, '-F', os.path.join(T, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    own = os.path.join(gen, 'com', 'syvinia', 'browser', 'R.java')
    if os.path.exists(own):
        os.remove(own)


def main():
    mirror_sources()
    res_dirs, packages = unpack_aars()
    run_aapt(res_dirs, packages, write_public())


if __name__ == '__main__':
    main()
