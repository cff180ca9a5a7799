#!/usr/bin/env python3
"""Writes the content server's sample issue templates (stubs/resources/contentserver/issues/*/OPS):
plain one-colour page images with grey article blocks (PNG), tiny vector PDFs, article XHTML, and the
manifest cciobjects.json with every file's size. Run from the repository root: python3 stubs/tools/make_samples.py"""
import json, os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources', 'contentserver', 'issues')

def png(width, height, background, blocks=()):
    rows = []
    for y in range(height):
        row = bytearray([0])
        for x in range(width):
            colour = background
            for (x0, y0, x1, y1, c) in blocks:
                if x0 <= x < x1 and y0 <= y < y1:
                    colour = c
            row += bytes(colour)
        rows.append(bytes(row))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))

def pdf(title, blocks, text_lines=False):
    ops = ['0.95 0.95 0.92 rg 0 0 200 280 re f', '0.1 0.3 0.55 rg 0 250 200 30 re f']
    for (x0, y0, x1, y1) in blocks:
        ops.append('0.7 0.7 0.7 rg %d %d %d %d re f' % (x0, 280 - y1, x1 - x0, y1 - y0))
        # Grey strokes for lines of text, word by word: a page of some size (more than 8 KB).
        for y in range(y0 + 4, y1 - 2, 5) if text_lines else ():
            for x in range(x0 + 2, x1 - 10, 14):
                ops.append('0.3 0.3 0.3 rg %d %d 10 1 re f' % (x, 280 - y))
    ops.append('BT /F1 12 Tf 1 1 1 rg 8 260 Td (%s) Tj ET' % title)
    stream = '\n'.join(ops).encode()
    objects = [b'<< /Type /Catalog /Pages 2 0 R >>',
               b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 280] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
               b'<< /Length %d >>\nstream\n' % len(stream) + stream + b'\nendstream',
               b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out = bytearray(b'%PDF-1.4\n')
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n' % number + body + b'\nendobj\n'
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1)
    for offset in offsets:
        out += b'%010d 00000 n \n' % offset
    out += b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)
    return bytes(out)

CSS = b'body { font-family: serif; margin: 1em; } h1 { font-size: 1.4em; } .byline { color: #555; }\n'

def xhtml(headline, byline, body):
    paragraphs = ''.join('<p>%s</p>' % p for p in body)
    return ('<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml"><head>'
            '<link rel="stylesheet" href="articleview.css"/><title>%s</title></head><body><h1>%s</h1>'
            '<p class="byline">%s</p>%s</body></html>\n' % (headline, headline, byline, paragraphs)).encode()

def template(name, pages, groups):
    ops = os.path.join(ROOT, name, 'OPS')
    os.makedirs(ops, exist_ok=True)
    sizes = {}
    def put(file, data):
        with open(os.path.join(ops, file), 'wb') as f:
            f.write(data)
        sizes[file] = str(len(data))
    put('articleview.css', CSS)
    manifest_pages, manifest_articles = [], []
    for number, (section, title, articles) in enumerate(pages, 1):
        pid = 'p%d' % number
        blocks = [a['box'] for a in articles]
        scale = lambda b, f: (b[0] // f, b[1] // f, b[2] // f, b[3] // f, (170, 170, 170))
        put(pid + '_thumb.png', png(40, 56, (242, 242, 235), [(0, 0, 40, 6, (26, 77, 140))] + [scale(b, 5) for b in blocks]))
        put(pid + '.png', png(200, 280, (242, 242, 235), [(0, 0, 200, 30, (26, 77, 140))] + [b + ((170, 170, 170),) for b in blocks]))
        put(pid + '.pdf', pdf(title, blocks, text_lines=(name == 'daily' and number == 2)))
        page_files = [pid + '_thumb.png', pid + '.png', pid + '.pdf']
        for a in articles:
            aid = a['id']
            files = {}
            put(aid + '.xhtml', xhtml(a['headline'], a['byline'], a['body']))
            files[aid + '.xhtml'] = sizes[aid + '.xhtml']
            children = []
            if a.get('photo'):
                put(aid + '_photo.png', png(60, 40, (90, 140, 90)))
                put(aid + '_photo_caption.html', ('<p>%s</p>\n' % a['photo']).encode())
                files[aid + '_photo.png'] = sizes[aid + '_photo.png']
                files[aid + '_photo_caption.html'] = sizes[aid + '_photo_caption.html']
                children.append({'kind': 'Photo', 'resource': aid + '_photo.png',
                                 'caption': aid + '_photo_caption.html', 'attributes': {'LastRev': '1'}})
            x0, y0, x1, y1 = a['box']
            manifest_articles.append({
                'id': aid,
                'attributes': {'LastRev': '1', 'Headline': a['headline'], 'TeaserText': a['headline'],
                               'Byline': a['byline'], 'Name': aid, 'PageNameCont': section,
                               'OnlineURL': '', 'ObjectXPos': x0 * 5, 'ObjectYPos': y0 * 5,
                               'ObjectWidth': (x1 - x0) * 5, 'ObjectHeight': (y1 - y0) * 5,
                               'Contour': '%d,%d,%d,%d,%d,%d,%d,%d' % (x0 * 5, y0 * 5, x1 * 5, y0 * 5, x1 * 5, y1 * 5, x0 * 5, y1 * 5)},
                'resources': files,
                'content': [{'kind': 'Text', 'reference': aid + '.xhtml'}],
                'children': children})
        manifest_pages.append({
            'id': pid, 'pageNo': str(number), 'name': title, 'section': section, 'layoutDesk': section,
            'width': 1000, 'height': 1400, 'thumbnail': pid + '_thumb.png', 'image': pid + '.png', 'pdf': pid + '.pdf',
            'resources': {f: sizes[f] for f in page_files},
            'articles': [a['id'] for a in articles]})
    manifest = {
        'version': 8.0,
        'issue': {'id': '', 'publicationName': '', 'issueName': '', 'zoneCont': '', 'editionCont': '', 'date': '',
                  'publicationDate': '', 'pageType': 'pdf', 'digital': False, 'designWidth': 1000,
                  'modelPageWidth': 1000, 'modelPageHeight': 1400, 'alignTop': False, 'topBarAlwaysVisible': False,
                  'enabledArticleIndex': True, 'interstitialsFrequency': -1,
                  'resources': {'articleview.css': sizes['articleview.css']}},
        'pages': manifest_pages,
        'groups': [{'name': g, 'color': c, 'articles': ids} for (g, c, ids) in groups],
        'articles': manifest_articles}
    with open(os.path.join(ops, 'cciobjects.json'), 'w') as f:
        json.dump(manifest, f, indent=1)

def article(aid, box, headline, photo=None):
    return {'id': aid, 'box': box, 'headline': headline, 'byline': 'Staff Reporter', 'photo': photo,
            'body': ['%s: the first paragraph of the sample article.' % headline,
                     'A second paragraph, so the reader has something to scroll.']}

template('daily', [
    ('News', 'Front page', [article('a1', (10, 40, 190, 150), 'Harbour bridge opens to traffic', 'The new bridge at dawn'),
                            article('a2', (10, 160, 190, 270), 'City council approves budget')]),
    ('News', 'City', [article('a3', (10, 40, 100, 270), 'Metro line extended'),
                      article('a4', (110, 40, 190, 270), 'Schools reopen after holiday')]),
    ('Business', 'Business', [article('a5', (10, 40, 190, 270), 'Markets close higher', 'Traders on the floor')]),
    ('Sport', 'Sport', [article('a6', (10, 40, 190, 200), 'Home side wins the final')]),
], [('News', '#1a4d8c', ['a1', 'a2', 'a3', 'a4']), ('Business', '#2e7d32', ['a5']), ('Sport', '#c62828', ['a6'])])

template('magazine', [
    ('Magazine', 'Cover', [article('m1', (10, 40, 190, 270), 'A weekend by the sea', 'Boats at the pier')]),
    ('Magazine', 'Food', [article('m2', (10, 40, 190, 270), 'Three recipes for the rainy season')]),
], [('Magazine', '#6a1b9a', ['m1', 'm2'])])
