#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the bitmap fonts, the string tables and
the placeholder images. Glyphs come from Debian's xfonts-base (misc-fixed 6x10 and 8x13B),
read through pcf2bdf: apt-get install xfonts-base pcf2bdf. Images are blank placeholders."""
import gzip, struct, subprocess, zlib

OUT = 'src/main/resources/'
CHARS = ''.join(chr(c) for c in range(32, 127))

def font(pcf, path):
    bdf = subprocess.run(['pcf2bdf'], input=gzip.open(pcf).read(), capture_output=True).stdout.decode('latin-1')
    glyphs, w, h, xo, yo = {}, 0, 0, 0, 0
    lines = iter(bdf.splitlines())
    for line in lines:
        f = line.split()
        if f and f[0] == 'FONTBOUNDINGBOX':
            w, h, xo, yo = map(int, f[1:])
        elif f and f[0] == 'ENCODING':
            code = int(f[1])
        elif f and f[0] == 'BBX':
            bw, bh, bx, by = map(int, f[1:])
        elif f and f[0] == 'BITMAP':
            rows = [0] * h
            for r in range(bh):
                bits = int(next(lines)[:2], 16) >> (bx - xo)
                top = yo + h - by - bh + r
                if 0 <= top < h:
                    rows[top] = bits
            glyphs[code] = rows
    data = struct.pack('>H', len(CHARS.encode())) + CHARS.encode() + bytes([w, h])
    for c in CHARS:
        data += bytes(glyphs.get(ord(c), [0] * h))
    open(OUT + path, 'wb').write(data)

def table(path, entries):
    data = struct.pack('>h', len(entries))
    for s in entries:
        data += struct.pack('>H', len(s.encode())) + s.encode()
    open(OUT + path, 'wb').write(data)

def strings(path, words, hands, press, player):
    t = [''] * 489
    t[0:22] = words
    t[22:31] = hands
    t[60] = press
    t[100:112] = ['ALICE', 'BRUNO', 'CARLOS', 'DIANA', 'ERIK', 'FIONA',
                  'GUSTAV', 'HELGA', 'IVAN', 'JADE', 'KARL', 'LUNA']
    t[488] = player
    table(path, t)

def png(n, w, h, rgb):
    raw = (b'\0' + bytes(rgb) * w) * h
    chunk = lambda k, d: struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d))
    open(OUT + '%d.png' % n, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                                       + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

font('/usr/share/fonts/X11/misc/6x10.pcf.gz', 'fontregular.font')
font('/usr/share/fonts/X11/misc/8x13B.pcf.gz', 'fontlarge.font')
table('langs.utf8', ['ENGLISH', 'EN', 'FRANCAIS', 'FR'])
strings('en.utf8', ['CONTINUE', 'NEW GAME', 'HIGH SCORES', 'LANGUAGE', 'MORE GAMES', 'ABOUT', 'EXIT',
                    'CHOOSE YOUR SEAT', 'LEAVE THE TABLE?', 'GAME OVER', 'TABLE WON', 'LEVEL', 'POT', 'FOLD',
                    'CHECK', 'CALL', 'RAISE', 'WINS', 'SPLIT', 'ALL IN', 'VERSION', 'DEMO OVER'],
        ['HIGH CARD', 'ONE PAIR', 'TWO PAIR', 'THREE OF A KIND', 'STRAIGHT', 'FLUSH', 'FULL HOUSE',
         'FOUR OF A KIND', 'STRAIGHT FLUSH'], 'PRESS 5 TO CONTINUE', 'PLAYER')
strings('fr.utf8', ['CONTINUER', 'NOUVELLE PARTIE', 'MEILLEURS SCORES', 'LANGUE', 'PLUS DE JEUX', 'A PROPOS',
                    'QUITTER', 'CHOISISSEZ VOTRE PLACE', 'QUITTER LA TABLE ?', 'PARTIE TERMINEE', 'TABLE GAGNEE',
                    'NIVEAU', 'POT', 'COUCHER', 'PAROLE', 'SUIVRE', 'RELANCER', 'GAGNE', 'PARTAGE', 'TAPIS',
                    'VERSION', 'DEMO TERMINEE'],
        ['CARTE HAUTE', 'PAIRE', 'DEUX PAIRES', 'BRELAN', 'QUINTE', 'COULEUR', 'FULL', 'CARRE',
         'QUINTE FLUSH'], 'APPUYEZ SUR 5', 'JOUEUR')
for n, w, h, rgb in [(0, 96, 48, (30, 60, 160)), (3, 128, 40, (160, 30, 30)), (4, 160, 13, (60, 90, 200)),
                     (5, 6, 6, (255, 220, 0)), (6, 12, 16, (40, 40, 40)), (7, 12, 16, (20, 40, 100)),
                     (8, 10, 10, (200, 60, 60)), (9, 10, 10, (60, 200, 60)), (10, 10, 10, (200, 200, 60)),
                     (13, 12, 16, (150, 20, 40)), (30, 7, 7, (255, 255, 255)), (33, 44, 16, (40, 40, 40)),
                     (34, 44, 16, (40, 40, 40)), (35, 10, 10, (60, 160, 220)), (36, 10, 10, (220, 220, 220)),
                     (37, 10, 10, (60, 220, 160)), (42, 16, 16, (10, 30, 60))]:
    png(n, w, h, rgb)
