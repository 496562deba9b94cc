// Writes src/main/assets/quran.json and search.json (formats in U.D) from quran-json and quran-meta.
import { readFileSync, writeFileSync } from "node:fs";
import { PageList, JuzList } from "quran-meta/hafs";

const quran = JSON.parse(readFileSync(new URL("../node_modules/quran-json/dist/quran.json", import.meta.url)));

// PageList[p] / JuzList[j]: global ayah number (1-based) that page p / juz j starts at.
const partOf = (list, id) => { let k = 1; while (k + 1 < list.length && list[k + 1] <= id) k++; return k; };

// The same folding as MainActivity.norm.
const norm = (s) => {
  let out = "";
  for (let ch of s) {
    const c = ch.charCodeAt(0);
    if ((c >= 0x064B && c <= 0x0652) || c === 0x0670 || (c >= 0x06D6 && c <= 0x06ED)) continue;
    if ("أإآٱ".includes(ch)) ch = "ا"; else if (ch === "ى") ch = "ي"; else if (ch === "ة") ch = "ه";
    else if (ch === "ؤ") ch = "و"; else if (ch === "ئ") ch = "ي";
    out += ch;
  }
  return out.trim();
};

const surahs = [], verses = [];
let id = 0;
for (const s of quran) {
  for (const v of s.verses) {
    id++;
    verses.push([s.id, v.id, partOf(PageList, id), partOf(JuzList, id), v.text]);
  }
  const first = verses[verses.length - s.verses.length];
  surahs.push([s.id, s.name, s.total_verses, s.type === "meccan" ? "makkah" : "madinah", first[2]]);
}

const dir = new URL("../src/main/assets/", import.meta.url);
writeFileSync(new URL("quran.json", dir), JSON.stringify({ surahs, verses }));
writeFileSync(new URL("search.json", dir), JSON.stringify(verses.map((v) => norm(v[4]))));
console.log(`quran-data: ${surahs.length} surahs, ${verses.length} verses`);
