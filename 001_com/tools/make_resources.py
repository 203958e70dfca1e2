# Writes Chicago's data into 001_com/src/main/resources: the /resources pack that
# game.ResourceManager reads (six 40x40 stop maps, then five blank placeholder images) and the
# /smog.sc, /fire.sc, /light.sc, /arrows.sc sprites that SpriteSheet reads.
# Run from the repo root: python3 001_com/tools/make_resources.py
import struct, zlib, os
from chicago_points import POINTS

OUT = '001_com/src/main/resources/'
ROAD, BLOCK, CROSS = 41, 43, 5

def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))

def shorts(values, as_bytes):
    return struct.pack('>h', len(values)) + b''.join(struct.pack('>b' if as_bytes else '>h', v) for v in values)

def utf(s):
    return struct.pack('>H', len(s)) + s.encode()

def level(stop):
    # Roads everywhere, with 2x2 blocks between them; crossings where two roads meet. The task
    # places and start points stay road.
    free = POINTS[stop]
    tiles = []
    for y in range(40):
        row = []
        for x in range(40):
            t = ROAD
            if x % 6 in (3, 4) and y % 6 in (3, 4) and 2 < x < 37 and 2 < y < 37 and (y, x) not in free:
                t = BLOCK
            elif x % 6 in (1, 2) and y % 6 in (1, 2):
                t = CROSS
            row.append(t)
        tiles.append(row)
    data = struct.pack('>bh', 0, 1) + struct.pack('>h', 40) + b''.join(shorts(r, True) for r in tiles)
    # Actors: the taxi (type 0), two wandering cars (type 1) and the pursuer (type 2), last.
    actors = [(0, 0, 0, 0), (1, 1, 96, 32), (1, 2, 32, 192), (2, 3, 192, 96)]
    data += struct.pack('>h', len(actors))
    for kind, frame_set, x, y in actors:
        data += struct.pack('>bh?hh', kind, frame_set, True, x, y) + shorts([0], True)
        data += struct.pack('>bbb', 0, 0, 0) + utf('actor%d' % frame_set)
    return data + utf('stop%d' % stop) + utf('')

images = [png(160, 160, (90, 90, 90))] + [png(240, 20, c) for c in ((250, 200, 0), (0, 120, 200), (0, 160, 60), (200, 0, 0))]
entries = [level(i) for i in range(6)] + images
pack = struct.pack('>bbbb', 3, 0, 6, len(entries)) + b''.join(struct.pack('>h', len(e)) for e in entries)
pack += b''.join(entries) + struct.pack('>bbb', 16, 16, 4)
for frame_set in range(4):
    # frameData: image, cell width, cell height, box w, h, box offset x, y, box extra w, h, layer x, y
    pack += shorts([frame_set + 1, 20, 20, 16, 16, 2, 2, 0, 0, 0, 0], True)
    pack += struct.pack('>b', 1) + struct.pack('>h', 1) + shorts([0, 0, 0], True)
    pack += struct.pack('>b', 0) + utf('set%d' % frame_set)
open(OUT + 'resources', 'wb').write(pack)

def sprite(name, w, h, palettes):
    # A filled disc of palette index 1; each colour set is one frame.
    data = [1 if (2 * x - w + 1) ** 2 + (2 * y - h + 1) ** 2 <= w * h else 0 for y in range(h) for x in range(w)]
    body = shorts(data, False) + struct.pack('>h', len(palettes))
    for p in palettes:
        raw = bytes([0, 0, 0] + list(p))
        body += struct.pack('>h', len(raw)) + raw
    open(OUT + name, 'wb').write(body)

sprite('smog.sc', 8, 8, [(60, 60, 60), (100, 100, 100), (140, 140, 140)])
sprite('fire.sc', 16, 16, [(255, 80, 0), (255, 160, 0), (255, 220, 0)])
sprite('arrows.sc', 16, 16, [(255, 255, 255), (255, 255, 0)])
sprite('light.sc', 12, 15, [(0, 255, 0)])
for name, rgb in (('pub.png', (0, 0, 0)), ('dev.png', (0, 0, 0))):
    open(OUT + name, 'wb').write(png(64, 32, rgb))
