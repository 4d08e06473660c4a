#!/usr/bin/env python3
"""Recomputes the compile list (build/compile-list.txt): the files of the first commit that don't compile yet.

Run `mvn -B generate-sources` once first (it writes target/compile-classpath.txt and target/compile-roots.txt).
Starting from every file under src/main/java (the stand-ins and R included), javac runs, the files it reports
errors in are left out, and javac runs again until no error is left. The list only shrinks: a file that is not
on it now but fails is reported, and the run exits with 1, unless --allow-growth is given.
Usage: python3 build/compile_list.py [--allow-growth] [--errors FILE]
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
LIST = os.path.join(ROOT, 'build/compile-list.txt')
# files that stay out for good (README says why); they are kept on the list
KEEP_OUT = {'io/reactivex/internal/util/n.java'}


def java_files(root):
    out = []
    for d, _, fs in os.walk(root):
        out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)


def main():
    allow_growth = '--allow-growth' in sys.argv
    errors_out = sys.argv[sys.argv.index('--errors') + 1] if '--errors' in sys.argv else None
    target = os.path.join(ROOT, 'target')
    cp = open(os.path.join(target, 'compile-classpath.txt')).read().strip()
    roots = [r for r in open(os.path.join(target, 'compile-roots.txt')).read().split('\n') if r and os.path.isdir(r)]
    own = {os.path.relpath(f, SRC): f for f in java_files(SRC)}
    extra = [f for r in roots if os.path.abspath(r) != SRC for f in java_files(r)]
    old = set()
    if os.path.isfile(LIST):
        old = {l.strip() for l in open(LIST) if l.strip() and not l.startswith('#')}
    out_list = set(KEEP_OUT) | {r for r in own if re.search(r'\.\d+\.java$', r)}
    last_log = ''
    while True:
        files = [own[r] for r in sorted(own) if r not in out_list] + extra
        with tempfile.TemporaryDirectory() as tmp:
            argfile = os.path.join(tmp, 'files')
            open(argfile, 'w').write('\n'.join(files))
            p = subprocess.run(['javac', '-d', os.path.join(tmp, 'out'), '-cp', cp, '-proc:none', '-nowarn',
                                '-encoding', 'UTF-8', '--release', '17', '-implicit:none',
                                '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '@' + argfile],
                               capture_output=True, text=True)
        last_log = p.stdout + p.stderr
        bad = set()
        for m in re.finditer(r'^(/\S+\.java):\d+: error:', last_log, re.M):
            path = m.group(1)
            if path.startswith(SRC + '/'):
                bad.add(os.path.relpath(path, SRC))
            else:
                print('error outside the first commit files:', path, file=sys.stderr)
        if p.returncode == 0:
            break
        if not bad:
            print(last_log[-3000:], file=sys.stderr)
            sys.exit('javac failed outside src/main/java')
        out_list |= bad
        print(f'{len(bad)} more files left out ({len(out_list)} in all)', file=sys.stderr)
    if errors_out:
        open(errors_out, 'w').write(last_log)
    grown = sorted((out_list - old) - KEEP_OUT) if os.path.isfile(LIST) else []
    with open(LIST, 'w') as f:
        f.write('# The compile list: files of the first commit that do not compile yet (relative to src/main/java).\n')
        f.write('# It only shrinks. Recompute it with python3 build/compile_list.py; mvn -Pall compile shows all errors.\n')
        f.writelines(r + '\n' for r in sorted(out_list))
    print(f'{len(out_list)} files on the compile list, {len(own) - len(out_list)} in the build')
    if grown:
        print('files that compiled before and fail now:\n  ' + '\n  '.join(grown))
        if not allow_growth:
            sys.exit(1)


if __name__ == '__main__':
    main()
