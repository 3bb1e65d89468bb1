#!/usr/bin/env python3
"""Finds the files that do not compile yet and writes them, with the gap each waits on, into the
pom's build.excluded and the README's "Left out of the build" section.

Compiles with an empty list, leaves out every file that shows an error, and repeats until the rest
compiles (test sources last). Run from the project folder: python3 tools/left-out.py [-o]
(-o: Maven offline). Areas and issue numbers come from ../shared/notes/areas.md when present.
"""
import collections, os, re, subprocess, sys

# Files kept out whatever the compiler says, with their reason.
PINNED = {
    "ProReferralCardItem.2.kt": "a second, different ProReferralCardItem (onFeature, \"account\" route); "
        "the build keeps ProReferralCardItem.kt, which nothing calls either",
}
AREA_ISSUE = {"app": "3, 10", "shared": "3", "progress": "4", "practice": "5", "exam": "6", "mistakes": "11",
              "vocab": "12, 13", "lessons": "14", "cap": "9", "home": "7", "records": "7", "profile": "8",
              "account": "16", "team": "17", "sync": "17", "vehicle": "18", "tests": "the issue of what they test"}
ERROR = re.compile(r"\[ERROR\] file:.*/com/zalvetro/pro/([^:]+):\d+:\d+ (.*)")

def run(goal, excluded, offline):
    cmd = ["mvn", "-B", goal, "-Dbuild.excluded=" + " ".join(sorted(excluded))] + (["-o"] if offline else [])
    out = subprocess.run(cmd, capture_output=True, text=True).stdout
    errors = collections.defaultdict(list)
    for line in out.splitlines():
        m = ERROR.match(line)
        if m:
            errors[m.group(1)].append(m.group(2))
    return errors, "BUILD SUCCESS" in out

def gap(messages, first_round):
    names, kinds = [], []
    for msg in messages:
        m = re.match(r"Unresolved reference '([^']+)'", msg)
        if m:
            names.append(m.group(1)) if m.group(1) not in names else None
            continue
        if msg.startswith(("Redeclaration", "Conflicting")): k = "declared again in another file"
        elif "private in file" in msg: k = "uses members private to another file"
        elif re.match(r"No (value passed for parameter|parameter with name)", msg): k = "calls that do not match their declarations"
        elif "Cannot infer" in msg or "None of the following" in msg: continue
        else: k = msg.rstrip(".")[:70]
        kinds.append(k) if k not in kinds else None
    parts = []
    if names:
        listed = ", ".join(names[:5]) + (" …" if len(names) > 5 else "")
        parts.append(("missing: " if first_round else "uses what left-out files declare: ") + listed)
    return "; ".join(parts + kinds[:3]) or "calls that do not resolve"

def main():
    offline = "-o" in sys.argv
    excluded, gaps = set(PINNED), dict(PINNED)
    for goal in ("compile", "test-compile"):
        first = True
        while True:
            errors, ok = run(goal, excluded, offline)
            new = {f: m for f, m in errors.items() if f not in excluded}
            if not new:
                if not ok: sys.exit(f"{goal} fails with no file to leave out; see mvn output")
                break
            for f, messages in new.items():
                gaps[f] = gap(messages, first and goal == "compile")
            excluded |= set(new)
            first = False
            print(f"{goal}: {len(new)} more left out", flush=True)
    areas, titles = {}, {}
    notes = os.path.join("..", "shared", "notes", "areas.md")
    if os.path.exists(notes):
        area = None
        for line in open(notes, encoding="utf-8"):
            m = re.match(r"## (\w+): (.*?) \(\d+ files", line)
            if m: area = m.group(1); titles[area] = m.group(2); continue
            if area and line.strip() and not line.startswith("#"):
                for name in line.split(", "):
                    areas[re.sub(r"\(\d+\)", "", name.strip())] = area
    titles["tests"] = "Tests"
    groups = collections.defaultdict(list)
    for f in sorted(excluded):
        groups["tests" if f.endswith("Test.kt") else areas.get(f, "app")].append(f)
    lines = ["## Left out of the build", "",
             f"{len(excluded)} files of src/main/java and src/test/java stay out of the build until their gaps are filled. "
             "The list is the pom's `build.excluded` property (tools/android-build.sh leaves those files out of the "
             "copy that is compiled); `python3 tools/left-out.py` makes it anew. Each line names the gap the file "
             "waits on: the names it misses, or the left-out files' names it uses.", ""]
    for area in list(titles) + sorted(set(groups) - set(titles)):
        if not groups.get(area): continue
        lines += [f"### {area}: {titles.get(area, area)} (issue {AREA_ISSUE.get(area, '?')})", ""]
        lines += [f"- {f}: {gaps[f]}" for f in groups[area]] + [""]
    readme = open("README.md", encoding="utf-8").read()
    readme = readme.split("## Left out of the build")[0].rstrip("\n") + "\n\n" + "\n".join(lines)
    open("README.md", "w", encoding="utf-8").write(readme)
    pom = open("pom.xml", encoding="utf-8").read()
    listed = "".join(f"      {f}\n" for f in sorted(excluded))
    pom = re.sub(r"<build.excluded>.*?</build.excluded>", lambda _: f"<build.excluded>\n{listed}    </build.excluded>", pom, flags=re.S)
    open("pom.xml", "w", encoding="utf-8").write(pom)
    print(len(excluded), "files left out")

if __name__ == "__main__":
    main()
