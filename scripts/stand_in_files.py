# Writes the files the backend stand-in ships beside seed.json, under stubs/backend/files/: a bank
# file for each bank seed.json names (banks[].res, netDbs[].res), built from its rows as
# scripts/test_bank.py builds the test bank, and a plain placeholder picture, one solid colour each,
# for each picture the test bank's questions name (the work-ticket pages).
# Usage: python3 scripts/stand_in_files.py
import json, os
from solid_png import png
from test_bank import QUESTIONS, write_bank

BACKEND = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "stubs", "backend")
COLOURS = [(0x2E, 0x7D, 0x32, 255), (0x15, 0x65, 0xC0, 255), (0xC6, 0x28, 0x28, 255)]


def main():
    with open(os.path.join(BACKEND, "seed.json"), encoding="utf-8") as f:
        seed = json.load(f)
    for bank in seed["banks"] + seed["netDbs"]:
        rows = [(q["classify"], q["name"], [q["sel" + c] for c in "abcdef"], q["answer"], q["origin"], q["pics"],
                 q["pinyin"]) for q in bank["_questions"]]
        write_bank(os.path.join(BACKEND, "files", bank["res"]), rows)
    pictures = sorted({name for q in QUESTIONS if q[5] for name in q[5].split(",")})
    for i, name in enumerate(pictures):
        out = os.path.join(BACKEND, "files", name)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        png(out, 480, 320, COLOURS[i % len(COLOURS)])


if __name__ == "__main__":
    main()
