#!/usr/bin/env python3
"""Moves compiled classes from a pre-androidx package name to its androidx name, as Android's Jetifier does.
SqlBrite 3.2.0 was built on android.arch.persistence.db, which androidx.sqlite replaced class for class.
Usage: jetify.py <dir of .class files> <old/internal/prefix/> <new/internal/prefix/>
Rewrites the UTF-8 entries of each class file's constant pool in place."""
import os, struct, sys

# constant pool tags and the byte size of their payloads (UTF-8 = 1 is variable)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data, old, new):
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length].replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = 1 + SIZES[tag]
            out.append(data[pos:pos + size])
            pos += size
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


def main(root, old, new):
    old, new = old.encode(), new.encode()
    for folder, _, files in os.walk(root):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(folder, name)
                with open(path, "rb") as fh:
                    data = fh.read()
                with open(path, "wb") as fh:
                    fh.write(rewrite(data, old, new))


if __name__ == "__main__":
    main(*sys.argv[1:4])
