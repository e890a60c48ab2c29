#!/usr/bin/env python3
# Builds the game data into src/main/resources (jar root): the packs /ma.pak /m.pak /co.pak
# /0.pak /1.pak, every placeholder PNG (flat colours, frame grids drawn as 1-px borders), /bg.mid.
# Sources beside this file: co/ 0/ 1/ (scripts, *.map.txt maps), m/spr.txt (sprite kinds).
# Run from anywhere:  python3 src/main/packs/build.py   (stdlib only; outputs are committed)
import os, struct, sys, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.normpath(os.path.join(HERE, '..', 'resources'))
TILE = 16

# ---------------------------------------------------------------- PNG (8-bit RGBA)
def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255)

def png(w, h, colour, cw=0, ch=0, cells=None, alpha=255):
    """w x h image. With cw/ch the image is a grid of cw x ch cells, each with a darker 1-px
    border; cells (list of colours) colours the cells in row-major order, else all are colour."""
    cols = w // cw if cw else 1
    rows = []
    for y in range(h):
        row = bytearray(b'\0')
        for x in range(w):
            c = colour
            if cw:
                if cells:
                    c = cells[((y // ch) * cols + x // cw) % len(cells)]
                if x % cw == 0 or y % ch == 0 or x % cw == cw - 1 or y % ch == ch - 1:
                    c = (c >> 1) & 0x7F7F7F
            row += bytes(rgb(c)) + bytes((alpha,))
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))

# ---------------------------------------------------------------- pack (ResourcePack format)
def pack(entries):
    """entries: list of (name without '/', bytes). BE totalSize, indexSize, count; index of
    4-byte BE size + name + 0x0D per entry (the last one too); then the data back to back."""
    index = b''
    for name, data in entries:
        assert len(data) <= 32767, (name, len(data))   # sizes are kept as a Java short
        assert not name.startswith('/') and b'\r' not in name.encode()
        index += struct.pack('>I', len(data)) + name.encode('ascii') + b'\r'
    body = b''.join(d for _, d in entries)
    return struct.pack('>III', 12 + len(index) + len(body), len(index), len(entries)) + index + body

def text(lines):
    """Script/text entry: BOM (getText drops the first char) + CR LF line ends."""
    return ('\ufeff' + ''.join(l + '\r\n' for l in lines)).encode('utf-8')

def src_lines(path, comment):
    with open(os.path.join(HERE, path), encoding='utf-8') as f:
        return [l.strip() for l in f if l.strip() and not l.strip().startswith(comment)]

def script(path):
    return src_lines(path, '#')

# ---------------------------------------------------------------- maps
# legend char -> (ground, object). ground: 1-based tile, negative blocks. object: 0 none,
# 1..7 overlay, negative blocks (drawn as |v|). Ground 7 ("W") also stops shots (Attack.tileTypes).
LEGEND = {'#': (-7, 0), 'W': (7, -7), '.': (1, 0), ',': (2, 0), 'r': (1, -3),
          'f': (1, 4), '~': (-5, 0), 'o': (6, 0)}

def read_map(path):
    grid, trig = [], []
    for l in src_lines(path, '//'):
        if l.startswith('@'):
            c, r, name = l[1:].split(',')
            trig.append((int(c), int(r), name.strip()))
        else:
            grid.append(l)
    assert all(len(g) == len(grid[0]) for g in grid), path
    return grid, trig

def map_bytes(grid, trig):
    cols, rows = len(grid[0]), len(grid)
    out = bytearray(struct.pack('>bbbb', cols, rows, TILE, TILE))
    for line in grid:
        for ch in line:
            out += struct.pack('>bb', *LEGEND[ch])
    out += struct.pack('>b', len(trig))
    for c, r, name in trig:
        cid = r * cols + c            # cell id = row * mapCols + col
        out += struct.pack('>hb', cid, len(name)) + name.encode('ascii')
    return bytes(out)

# tilesets: 4 x 2 tiles of 16 x 16, tiles 1..8
TILES_A = [0x50a040, 0xc0a070, 0x807060, 0x60b050, 0x3060c0, 0xa060e0, 0x505050, 0x000000]
TILES_B = [0x806040, 0xa08060, 0x606060, 0x908070, 0xc03010, 0x403040, 0x383838, 0x000000]

# ---------------------------------------------------------------- sprites (spr.spr / spr.sps)
def read_kinds():
    kinds = []
    for l in src_lines('m/spr.txt', '//'):
        f = l.split()
        rec = [int(v) for v in f[3:17]]
        kinds.append({'kind': int(f[0]), 'name': f[1], 'dir': f[2], 'rec': rec,
                      'colour': int(f[17], 16)})
    assert [k['kind'] for k in kinds] == list(range(len(kinds)))
    return kinds

def spr_bytes(kinds):
    out = struct.pack('>H', len(kinds))      # record k at 2 + k*30 (spriteRecordSize = 30)
    for k in kinds:
        atk, dfn, hp, mp, zoom, rows, cols, spd, fw, fh, hx, hy, hw, hh = k['rec']
        out += struct.pack('>15H', 0, 0, hp, mp, zoom, rows, cols, spd, atk, dfn, hx, hy, hw, hh, 0)
    return out

def sprite_images(kinds):
    imgs = {}
    for k in kinds:
        atk, df, hp, mp, zoom, rows, cols, spd, fw, fh = k['rec'][:10]
        d, c, n = '/' + k['dir'], k['colour'], k['kind']
        assert rows >= 1 and cols >= 1 and spd >= 1 and hp >= 1
        imgs[d + '.png'] = png(fw * cols, fh * rows, c, fw, fh)
        if n <= 13 and n not in (2, 3):       # animated kinds: second sheet for attack states
            fcols = 5 if n == 0 else 2        # setState uses cols 5 (hero) / 2 (others) there
            imgs[d + 'f.png'] = png(fw * fcols, fh * rows, c ^ 0x202020, fw, fh)
        if n == 0:
            imgs[d + 'he.png'] = png(fw, fh, c ^ 0x404040)     # drawn in attack state 3
            imgs[d + 'Face.png'] = png(48, 48, c)               # status screen face
    return imgs

# ---------------------------------------------------------------- other images
BANDS = [0xc03030, 0x30a030, 0x3060c0, 0x808080, 0xc0a030, 0x30a0a0, 0xa030a0, 0x606030]
# path: (w, h, colour, cell w, cell h, cell colours)
JAR_IMAGES = {
    '/logo.png': (120, 60, 0x2040a0), '/sp.png': (160, 80, 0xe0e0ff),
    '/meun.png': (240, 320, 0x402010),
    '/attack.png': (120, 12, 0xffff00, 10, 12),               # 12 glyphs of 10 px
    '/bgj.png': (16, 16, 0xffffff), '/dead.png': (64, 16, 0x808080, 16, 16),
    '/icon.png': (48, 16, 0xc0c000, 16, 16),                  # sliced by width / 3
    '/babyBack.png': (240, 22, 0x302010), '/babyHp.png': (62, 6, 0xff2020),
    '/select.png': (144, 24, 0x806040, 48, 24),               # 3 button frames
    '/use.png': (40, 64, 0xe0c080, 40, 16),                   # 4 label rows
    '/p0.png': (32, 32, 0xa08040, 16, 16), '/p1.png': (16, 32, 0x806020, 16, 8),
    '/dao.png': (32, 32, 0xffff00), '/gameMenu.png': (240, 56, 0x604020, 36, 56),
    '/roleState.png': (40, 20, 0xc08040, 20, 20), '/roleState2.png': (40, 20, 0x40c080, 20, 20),
    '/roleState3.png': (60, 60, 0x504030), '/rfaceBack.png': (56, 56, 0x302820),
    '/number.png': (100, 10, 0xffffff, 10, 10),
    '/Level2/0.png': (80, 60, 0x403020), '/Level2/1.png': (10, 50, 0xe02020),
    '/Level2/2.png': (10, 50, 0x2040e0), '/Level2/3.png': (10, 50, 0x20c020),
    '/color.png': (16, 16, 0xffff00), '/backPic.png': (16, 16, 0x281810),
    '/equipImg.png': (192, 48, 0x80a0c0, 24, 24, BANDS),      # 24 x 24 equipment icons
    '/arm.png': (192, 24, 0xc0a080, 24, 24, BANDS),           # 24 x 24 quick-item icons
    '/man0.png': (40, 60, 0x3060e0), '/man1.png': (40, 12, 0x202020),
    '/box.png': (32, 32, 0x504030), '/boxIndex.png': (16, 16, 0xffff00),
    '/bx0.png': (12, 6, 0xa0a0a0), '/bx1.png': (12, 6, 0xa0a0a0), '/bx2.png': (8, 10, 0xffffff),
    '/px0.png': (10, 6, 0xa0a0a0), '/px1.png': (10, 6, 0xa0a0a0), '/px2.png': (10, 8, 0xffffff),
    '/doc0.png': (16, 16, 0xffff80), '/doc1.png': (16, 16, 0x80ffff),
    '/p.png': (10, 8, 0xffffff),
    '/face0.png': (64, 80, 0x3060e0), '/face1.png': (64, 80, 0xe0c040),   # portraits
}
for i in range(8):
    JAR_IMAGES['/diaRect%d.png' % i] = (8, 8, 0xc0a060)   # portrait-dialog frame pieces
    JAR_IMAGES['/list%d.png' % i] = (8, 8, 0xa08040)      # menu/popup frame pieces
for i in range(4):
    JAR_IMAGES['/lianhua%d.png' % i] = (16, 16, 0xff80c0 - i * 0x200010)
for i in range(10):                                       # spell strips: 1,2,3,4,6 frames
    JAR_IMAGES['/mg%d.png' % i] = (96, 24, 0xff8000 + i * 0x000c18, 16, 24)

MA_IMAGES = {   # /ma.pak (title)
    'm1.png': (240, 100, 0x604020), 'm2.png': (100, 160, 0x806030),
    'm3.png': (200, 80, 0xc0a040), 'm4.png': (16, 16, 0x000000),
    'menu0.png': (80, 84, 0xffffff, 80, 12, BANDS),   # label rows at y = 0,12,24,36,48,60,72
    'menu1.png': (100, 24, 0x503010),
}
M_IMAGES = {    # /m.pak (HUD)
    'hp0.png': (62, 6, 0xff2020), 'hp1.png': (62, 6, 0x2040ff), 'map.png': (40, 30, 0x204020),
    'skill0.png': (16, 128, 0x4080c0, 16, 16, BANDS), 'skill1.png': (16, 16, 0x202020),
    'item.png': (16, 128, 0xc08040, 16, 16, BANDS),
}

def make(spec):
    return png(*spec)

# ---------------------------------------------------------------- MIDI (type 0, a few notes)
def midi():
    ev = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00'
    for note in (60, 64, 67, 72, 67, 64, 60):
        ev += bytes((0x00, 0x90, note, 0x50, 0x60, 0x80, note, 0x00))
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev

# ---------------------------------------------------------------- checks
KEYS = ('hero', 'npc')      # GameCanvas.keyNames (buttonNames /face0, /face1)

def check_scripts(name, scripts, packs, kinds, declared, area_max=11):
    """Catches the parser quirks: spaces after commas, '!='/'>=' conditions, missing '4' args,
    unknown speakers/scripts/variables, and spawns/starts whose hit box is not walkable.
    packs: pack name -> (entry names, maps); a '0' line switches the pack later lines use."""
    for sname, lines in scripts.items():
        grid, cur = None, name
        for l in lines:
            where = '%s%s: %s' % (name, sname, l)
            c = l[0]
            pack_names, maps = packs[cur]
            if c == '0':
                cur = l[1:]
                assert cur in packs, 'unknown pack: ' + where
            if c == ':' and not l.endswith(':'):
                assert l[1:].split('=')[0] in declared, 'undeclared variable: ' + where
            assert ', ' not in l or c in '9C?', 'space after comma: ' + where
            if c == ';':    # 'a!3', 'a]3' (>=), 'a[3' (<=); a space before && / ||
                assert '!=' not in l and '>=' not in l and '<=' not in l, where
                assert ('&&' not in l and '||' not in l) or ' &&' in l or ' ||' in l, where
                for cond in l[1:].replace('&&', '|').replace('||', '|').split('|'):
                    var = cond.strip()
                    for op in '<=>!][':
                        var = var.split(op)[0]
                    assert var in declared, 'undeclared variable: ' + where
            if c == '9':
                assert l[1:].split(',')[0] in KEYS and len(l.split(',')) == 3, where
            if c == '1':
                assert l[1:] in pack_names or l[1:] in scripts, 'missing script: ' + where
            if c == '3':
                m, t = l[1:].split(',')
                assert m in pack_names and t in pack_names, where
                grid = maps[m]
            if c == 'F':
                assert 0 <= int(l[1:]) <= area_max, where
            if c in '48' and grid is not None:
                a = l[1:].split(',')
                if c == '4':
                    assert len(a) == 6, 'need 6 args: ' + where
                    k = kinds[int(a[0])]['rec']
                    fw, fh, hx, hy, hw, hh = k[8:14]
                    x, y = int(a[2]) * TILE - fw // 2, int(a[3]) * TILE - fh // 2
                    if a[4]:
                        assert a[4] in pack_names, 'missing label script: ' + where
                else:       # '8': scrollToCenter puts the hero about half a tile past the corner
                    fw, fh, hx, hy, hw, hh = kinds[0]['rec'][8:14]
                    x, y = int(a[0]) * TILE + TILE // 2, int(a[1]) * TILE + TILE // 2
                for px in (x + hx, x + hx + hw):
                    for py in (y + hy, y + hy + hh):
                        g, o = LEGEND[grid[py // TILE][px // TILE]]
                        assert g > 0 and o >= 0, 'not walkable: ' + where

# ---------------------------------------------------------------- build
def write(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)
    return path

def stage_pack(d, tiles):
    """Stage pack from directory d: every *.s script, every *.map.txt map, one tileset per map
    (the tileset name is the '3' command's second argument)."""
    scripts, maps, entries = {}, {}, []
    for fn in sorted(os.listdir(os.path.join(HERE, d))):
        if fn.endswith('.s'):
            scripts['/' + fn] = script(os.path.join(d, fn))
            entries.append((fn, text(scripts['/' + fn])))
        elif fn.endswith('.map.txt'):
            grid, trig = read_map(os.path.join(d, fn))
            maps['/' + fn[:-4]] = grid
            entries.append((fn[:-4], map_bytes(grid, trig)))
            for _, _, t in trig:
                assert os.path.exists(os.path.join(HERE, d, t)), 'missing trigger script ' + t
    tilesets = {l[1:].split(',')[1] for ls in scripts.values() for l in ls if l[0] == '3'}
    for t in sorted(tilesets):
        entries.append((t[1:], png(4 * TILE, 2 * TILE, 0, TILE, TILE, tiles)))
    return scripts, maps, entries

def main():
    os.makedirs(OUT, exist_ok=True)
    out = []
    kinds = read_kinds()
    for path, spec in JAR_IMAGES.items():
        out.append(write(path, make(spec)))
    for path, data in sprite_images(kinds).items():
        out.append(write(path, data))
    out.append(write('/bg.mid', midi()))

    out.append(write('/ma.pak', pack([(n, make(s)) for n, s in MA_IMAGES.items()])))
    sps = ''.join('%s|%s|' % (k['name'], k['dir']) for k in kinds)
    out.append(write('/m.pak', pack([(n, make(s)) for n, s in M_IMAGES.items()]
                                    + [('spr.spr', spr_bytes(kinds)), ('spr.sps', text([sps]))])))
    co = {'/var.s': script('co/var.s'), '/start.s': script('co/start.s')}
    assert co['/start.s'][0].startswith('0'), 'start.s must begin with a 0 command'
    out.append(write('/co.pak', pack([(n[1:], text(l)) for n, l in co.items()])))

    # every variable a script uses must be declared in var.s
    declared = {l[1:].split('=')[0] for l in co['/var.s']}
    stages = {'/%s.pak' % d: stage_pack(d, tiles) for d, tiles in (('0', TILES_A), ('1', TILES_B))}
    packs = {p: ({'/' + n for n, _ in e}, m) for p, (_, m, e) in stages.items()}
    packs['/co.pak'] = (set(co), {})
    check_scripts('/co.pak', {'/start.s': co['/start.s']}, packs, kinds, declared)
    for p, (scripts, maps, entries) in stages.items():
        check_scripts(p, scripts, packs, kinds, declared)
        out.append(write(p, pack(entries)))
    print('wrote %d files to %s' % (len(out), OUT))

if __name__ == '__main__':
    main()
