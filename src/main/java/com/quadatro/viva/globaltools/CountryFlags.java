/*
 * Holds app-wide values built once when the class loads: pixel paddings and a width limit
 * converted from density-independent units, three date formatters with fixed patterns, and a table
 * from lowercase two-letter country codes to flag drawable ids. The static block fills the table
 * through putFlag, and getFlag reads it back. Java runs class initialization before the first
 * access to any member, so lookups always see the full table. The table keeps insertion order, so
 * iterating it follows the order of the putFlag calls rather than the alphabetical order of the
 * codes.
 */
package com.quadatro.viva.globaltools;

import com.quadatro.viva.R;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
// CountryFlags
//

public abstract class CountryFlags
{
////////////////////////////////////////////////////////////////////////////////////////////////////
// Static members
////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int smallPadding = AppUtils.dpToPxDensity(8.0F);
    /**
     * Like smallPadding, converted from dp by AppUtils.dpToPxDensity once at class load, so a
     * later change of display density is not picked up; these fields are not final, so any code
     * may overwrite them.
     */
    public static int tinyPadding = AppUtils.dpToPxDensity(5.0F);
    /**
     * Upper width bound in pixels, derived from 400 dp in the same way and at the same time as the
     * paddings.
     */
    public static int maxWidth = AppUtils.dpToPxDensity(400.0F);

    /**
     * Locale.US fixes digit and calendar formatting, so output uses ASCII digits whatever the
     * device locale is. The pattern is a four-digit year, then a two-digit month and day, joined
     * by hyphens; MM means month, while mm would mean minutes.
     */
    public final static SimpleDateFormat isoDateFormat   =
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Day first, then month, then four-digit year, separated by slashes; the separators in the
     * pattern are literal, so text using hyphens fails to parse here with a ParseException.
     */
    public final static SimpleDateFormat slashDateFormat =
        new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Same field order as slashDateFormat but with hyphens, the same separator isoDateFormat uses,
     * so input can only be matched to the right formatter by whether the year comes first. Like
     * the other two, it parses leniently by default, so a day of 32 rolls into the next month
     * instead of failing.
     */
    public final static SimpleDateFormat dashDateFormat  =
        new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    // Country code -> flag drawable resource
    public final static LinkedHashMap flagResources    = new LinkedHashMap<String, Integer>();

    /**
     * Static initializers run in source order, so flagResources is already assigned when this
     * block runs; moving the block above that declaration would hand putFlag a null map and throw
     * during class initialization.
     */
    static
    {
        // Each line pairs a lowercase code with the drawable resource of the same name, so a new
        // country needs a drawable with that name first, or the R.drawable reference will not
        // compile. Keys are case-sensitive, so getFlag with an upper-case code misses this entry.
        putFlag(flagResources, "af", R.drawable.af);
        // The order of these lines, not the order of the codes, drives iteration: "ax" comes right
        // after "af" and before "al".
        putFlag(flagResources, "ax", R.drawable.ax);
        putFlag(flagResources, "al", R.drawable.al);
        putFlag(flagResources, "dz", R.drawable.dz);
        putFlag(flagResources, "as", R.drawable.as);
        putFlag(flagResources, "ad", R.drawable.ad);
        putFlag(flagResources, "ao", R.drawable.ao);
        putFlag(flagResources, "ai", R.drawable.ai);
        putFlag(flagResources, "aq", R.drawable.aq);
        putFlag(flagResources, "ag", R.drawable.ag);
        putFlag(flagResources, "ar", R.drawable.ar);
        putFlag(flagResources, "am", R.drawable.am);
        putFlag(flagResources, "aw", R.drawable.aw);
        putFlag(flagResources, "au", R.drawable.au);
        putFlag(flagResources, "at", R.drawable.at);
        putFlag(flagResources, "az", R.drawable.az);
        putFlag(flagResources, "bs", R.drawable.bs);
        putFlag(flagResources, "bh", R.drawable.bh);
        putFlag(flagResources, "bd", R.drawable.bd);
        putFlag(flagResources, "bb", R.drawable.bb);
        putFlag(flagResources, "by", R.drawable.by);
        putFlag(flagResources, "be", R.drawable.be);
        putFlag(flagResources, "bz", R.drawable.bz);
        putFlag(flagResources, "bj", R.drawable.bj);
        putFlag(flagResources, "bm", R.drawable.bm);
        putFlag(flagResources, "bt", R.drawable.bt);
        putFlag(flagResources, "bo", R.drawable.bo);
        putFlag(flagResources, "bq", R.drawable.bq);
        putFlag(flagResources, "ba", R.drawable.ba);
        putFlag(flagResources, "bw", R.drawable.bw);
        putFlag(flagResources, "bv", R.drawable.bv);
        putFlag(flagResources, "br", R.drawable.br);
        putFlag(flagResources, "io", R.drawable.io);
        putFlag(flagResources, "bn", R.drawable.bn);
        putFlag(flagResources, "bg", R.drawable.bg);
        putFlag(flagResources, "bf", R.drawable.bf);
        putFlag(flagResources, "bi", R.drawable.bi);
        putFlag(flagResources, "kh", R.drawable.kh);
        putFlag(flagResources, "cm", R.drawable.cm);
        putFlag(flagResources, "ca", R.drawable.ca);
        putFlag(flagResources, "cv", R.drawable.cv);
        putFlag(flagResources, "ky", R.drawable.ky);
        putFlag(flagResources, "cf", R.drawable.cf);
        putFlag(flagResources, "td", R.drawable.td);
        putFlag(flagResources, "cl", R.drawable.cl);
        putFlag(flagResources, "cn", R.drawable.cn);
        putFlag(flagResources, "cx", R.drawable.cx);
        putFlag(flagResources, "cc", R.drawable.cc);
        putFlag(flagResources, "co", R.drawable.co);
        putFlag(flagResources, "km", R.drawable.km);
        putFlag(flagResources, "cg", R.drawable.cg);
        putFlag(flagResources, "cd", R.drawable.cd);
        putFlag(flagResources, "ck", R.drawable.ck);
        putFlag(flagResources, "cr", R.drawable.cr);
        putFlag(flagResources, "ci", R.drawable.ci);
        putFlag(flagResources, "hr", R.drawable.hr);
        putFlag(flagResources, "cu", R.drawable.cu);
        putFlag(flagResources, "cw", R.drawable.cw);
        putFlag(flagResources, "cy", R.drawable.cy);
        putFlag(flagResources, "cz", R.drawable.cz);
        putFlag(flagResources, "dk", R.drawable.dk);
        putFlag(flagResources, "dj", R.drawable.dj);
        putFlag(flagResources, "dm", R.drawable.dm);
        putFlag(flagResources, "ec", R.drawable.ec);
        putFlag(flagResources, "eg", R.drawable.eg);
        putFlag(flagResources, "sv", R.drawable.sv);
        putFlag(flagResources, "gq", R.drawable.gq);
        putFlag(flagResources, "er", R.drawable.er);
        putFlag(flagResources, "ee", R.drawable.ee);
        putFlag(flagResources, "et", R.drawable.et);
        putFlag(flagResources, "fk", R.drawable.fk);
        putFlag(flagResources, "fo", R.drawable.fo);
        putFlag(flagResources, "fj", R.drawable.fj);
        putFlag(flagResources, "fi", R.drawable.fi);
        putFlag(flagResources, "fr", R.drawable.fr);
        putFlag(flagResources, "gf", R.drawable.gf);
        putFlag(flagResources, "pf", R.drawable.pf);
        putFlag(flagResources, "tf", R.drawable.tf);
        putFlag(flagResources, "ga", R.drawable.ga);
        putFlag(flagResources, "gm", R.drawable.gm);
        putFlag(flagResources, "ge", R.drawable.ge);
        putFlag(flagResources, "de", R.drawable.de);
        putFlag(flagResources, "gh", R.drawable.gh);
        putFlag(flagResources, "gi", R.drawable.gi);
        putFlag(flagResources, "gr", R.drawable.gr);
        putFlag(flagResources, "gl", R.drawable.gl);
        putFlag(flagResources, "gd", R.drawable.gd);
        putFlag(flagResources, "gp", R.drawable.gp);
        putFlag(flagResources, "gu", R.drawable.gu);
        putFlag(flagResources, "gt", R.drawable.gt);
        putFlag(flagResources, "gg", R.drawable.gg);
        putFlag(flagResources, "gn", R.drawable.gn);
        putFlag(flagResources, "gw", R.drawable.gw);
        putFlag(flagResources, "gy", R.drawable.gy);
        putFlag(flagResources, "ht", R.drawable.ht);
        putFlag(flagResources, "hm", R.drawable.hm);
        putFlag(flagResources, "va", R.drawable.va);
        putFlag(flagResources, "hn", R.drawable.hn);
        putFlag(flagResources, "hk", R.drawable.hk);
        putFlag(flagResources, "hu", R.drawable.hu);
        putFlag(flagResources, "is", R.drawable.is);
        putFlag(flagResources, "in", R.drawable.in);
        putFlag(flagResources, "id", R.drawable.id);
        putFlag(flagResources, "ir", R.drawable.ir);
        putFlag(flagResources, "iq", R.drawable.iq);
        putFlag(flagResources, "ie", R.drawable.ie);
        putFlag(flagResources, "im", R.drawable.im);
        putFlag(flagResources, "il", R.drawable.il);
        putFlag(flagResources, "it", R.drawable.it);
        putFlag(flagResources, "jm", R.drawable.jm);
        putFlag(flagResources, "jp", R.drawable.jp);
        putFlag(flagResources, "je", R.drawable.je);
        putFlag(flagResources, "jo", R.drawable.jo);
        putFlag(flagResources, "kz", R.drawable.kz);
        putFlag(flagResources, "ke", R.drawable.ke);
        putFlag(flagResources, "ki", R.drawable.ki);
        putFlag(flagResources, "kp", R.drawable.kp);
        putFlag(flagResources, "kr", R.drawable.kr);
        putFlag(flagResources, "kw", R.drawable.kw);
        putFlag(flagResources, "kg", R.drawable.kg);
        putFlag(flagResources, "la", R.drawable.la);
        putFlag(flagResources, "lv", R.drawable.lv);
        putFlag(flagResources, "lb", R.drawable.lb);
        putFlag(flagResources, "ls", R.drawable.ls);
        putFlag(flagResources, "lr", R.drawable.lr);
        putFlag(flagResources, "ly", R.drawable.ly);
        putFlag(flagResources, "li", R.drawable.li);
        putFlag(flagResources, "lt", R.drawable.lt);
        putFlag(flagResources, "lu", R.drawable.lu);
        putFlag(flagResources, "mo", R.drawable.mo);
        putFlag(flagResources, "mk", R.drawable.mk);
        putFlag(flagResources, "mg", R.drawable.mg);
        putFlag(flagResources, "mw", R.drawable.mw);
        putFlag(flagResources, "my", R.drawable.my);
        putFlag(flagResources, "mv", R.drawable.mv);
        putFlag(flagResources, "ml", R.drawable.ml);
        putFlag(flagResources, "mt", R.drawable.mt);
        putFlag(flagResources, "mh", R.drawable.mh);
        putFlag(flagResources, "mq", R.drawable.mq);
        putFlag(flagResources, "mr", R.drawable.mr);
        putFlag(flagResources, "mu", R.drawable.mu);
        putFlag(flagResources, "yt", R.drawable.yt);
        putFlag(flagResources, "mx", R.drawable.mx);
        putFlag(flagResources, "fm", R.drawable.fm);
        putFlag(flagResources, "md", R.drawable.md);
        putFlag(flagResources, "mc", R.drawable.mc);
        putFlag(flagResources, "mn", R.drawable.mn);
        putFlag(flagResources, "me", R.drawable.me);
        putFlag(flagResources, "ms", R.drawable.ms);
        putFlag(flagResources, "ma", R.drawable.ma);
        putFlag(flagResources, "mz", R.drawable.mz);
        putFlag(flagResources, "mm", R.drawable.mm);
        putFlag(flagResources, "na", R.drawable.na);
        putFlag(flagResources, "nr", R.drawable.nr);
        putFlag(flagResources, "np", R.drawable.np);
        putFlag(flagResources, "nl", R.drawable.nl);
        putFlag(flagResources, "nc", R.drawable.nc);
        putFlag(flagResources, "nz", R.drawable.nz);
        putFlag(flagResources, "ni", R.drawable.ni);
        putFlag(flagResources, "ne", R.drawable.ne);
        putFlag(flagResources, "ng", R.drawable.ng);
        putFlag(flagResources, "nu", R.drawable.nu);
        putFlag(flagResources, "nf", R.drawable.nf);
        putFlag(flagResources, "mp", R.drawable.mp);
        putFlag(flagResources, "no", R.drawable.no);
        putFlag(flagResources, "om", R.drawable.om);
        putFlag(flagResources, "pk", R.drawable.pk);
        putFlag(flagResources, "pw", R.drawable.pw);
        putFlag(flagResources, "ps", R.drawable.ps);
        putFlag(flagResources, "pa", R.drawable.pa);
        putFlag(flagResources, "pg", R.drawable.pg);
        putFlag(flagResources, "py", R.drawable.py);
        putFlag(flagResources, "pe", R.drawable.pe);
        putFlag(flagResources, "ph", R.drawable.ph);
        putFlag(flagResources, "pn", R.drawable.pn);
        putFlag(flagResources, "pl", R.drawable.pl);
        putFlag(flagResources, "pt", R.drawable.pt);
        putFlag(flagResources, "pr", R.drawable.pr);
        putFlag(flagResources, "qa", R.drawable.qa);
        putFlag(flagResources, "re", R.drawable.re);
        putFlag(flagResources, "ro", R.drawable.ro);
        putFlag(flagResources, "ru", R.drawable.ru);
        putFlag(flagResources, "rw", R.drawable.rw);
        putFlag(flagResources, "bl", R.drawable.bl);
        putFlag(flagResources, "sh", R.drawable.sh);
        putFlag(flagResources, "kn", R.drawable.kn);
        putFlag(flagResources, "lc", R.drawable.lc);
        putFlag(flagResources, "mf", R.drawable.mf);
        putFlag(flagResources, "pm", R.drawable.pm);
        putFlag(flagResources, "vc", R.drawable.vc);
        putFlag(flagResources, "ws", R.drawable.ws);
        putFlag(flagResources, "sm", R.drawable.sm);
        putFlag(flagResources, "st", R.drawable.st);
        putFlag(flagResources, "sa", R.drawable.sa);
        putFlag(flagResources, "sn", R.drawable.sn);
        putFlag(flagResources, "rs", R.drawable.rs);
        putFlag(flagResources, "sc", R.drawable.sc);
        putFlag(flagResources, "sl", R.drawable.sl);
        putFlag(flagResources, "sg", R.drawable.sg);
        putFlag(flagResources, "sx", R.drawable.sx);
        putFlag(flagResources, "sk", R.drawable.sk);
        putFlag(flagResources, "si", R.drawable.si);
        putFlag(flagResources, "sb", R.drawable.sb);
        putFlag(flagResources, "so", R.drawable.so);
        putFlag(flagResources, "za", R.drawable.za);
        putFlag(flagResources, "gs", R.drawable.gs);
        putFlag(flagResources, "ss", R.drawable.ss);
        putFlag(flagResources, "es", R.drawable.es);
        putFlag(flagResources, "lk", R.drawable.lk);
        putFlag(flagResources, "sd", R.drawable.sd);
        putFlag(flagResources, "sr", R.drawable.sr);
        putFlag(flagResources, "sj", R.drawable.sj);
        putFlag(flagResources, "sz", R.drawable.sz);
        putFlag(flagResources, "se", R.drawable.se);
        putFlag(flagResources, "ch", R.drawable.ch);
        putFlag(flagResources, "sy", R.drawable.sy);
        putFlag(flagResources, "tw", R.drawable.tw);
        putFlag(flagResources, "tj", R.drawable.tj);
        putFlag(flagResources, "tz", R.drawable.tz);
        putFlag(flagResources, "th", R.drawable.th);
        putFlag(flagResources, "tl", R.drawable.tl);
        putFlag(flagResources, "tg", R.drawable.tg);
        putFlag(flagResources, "tk", R.drawable.tk);
        putFlag(flagResources, "to", R.drawable.to);
        putFlag(flagResources, "tt", R.drawable.tt);
        putFlag(flagResources, "tn", R.drawable.tn);
        putFlag(flagResources, "tr", R.drawable.tr);
        putFlag(flagResources, "tm", R.drawable.tm);
        putFlag(flagResources, "tc", R.drawable.tc);
        putFlag(flagResources, "tv", R.drawable.tv);
        putFlag(flagResources, "ug", R.drawable.ug);
        putFlag(flagResources, "ua", R.drawable.ua);
        putFlag(flagResources, "ae", R.drawable.ae);
        putFlag(flagResources, "gb", R.drawable.gb);
        putFlag(flagResources, "us", R.drawable.us);
        putFlag(flagResources, "um", R.drawable.um);
        putFlag(flagResources, "uy", R.drawable.uy);
        putFlag(flagResources, "uz", R.drawable.uz);
        putFlag(flagResources, "vu", R.drawable.vu);
        putFlag(flagResources, "ve", R.drawable.ve);
        putFlag(flagResources, "vn", R.drawable.vn);
        putFlag(flagResources, "vg", R.drawable.vg);
        putFlag(flagResources, "vi", R.drawable.vi);
        putFlag(flagResources, "wf", R.drawable.wf);
        putFlag(flagResources, "eh", R.drawable.eh);
        putFlag(flagResources, "ye", R.drawable.ye);
        putFlag(flagResources, "zm", R.drawable.zm);
        // Last entry, so it is iterated last; a line added after it would be iterated after it.
        putFlag(flagResources, "zw", R.drawable.zw);
    }

    /**
     * Takes a raw Map, so the put is an unchecked call; the annotation silences that warning. The
     * int is boxed to Integer on insert, and any Map can be filled this way, not only
     * flagResources.
     */
    @SuppressWarnings("unchecked")
    public static void putFlag(Map map, String key, int value)
    {
      // A repeated key overwrites the earlier value; in a LinkedHashMap it keeps the position
      // where the key was first inserted.
      map.put(key, value);
    }

    /**
     * Returns the drawable id for an exact lowercase code, or null when the code is absent or the
     * key is null. Unboxing that null straight into an int throws NullPointerException, so callers
     * check for null first.
     */
    public static Integer getFlag(String key)
    {
        // The cast is needed because flagResources is declared raw. It holds while every value put
        // in is an Integer, as putFlag ensures, but the field is public, so a value of another
        // type put elsewhere would throw ClassCastException here.
        return (Integer)flagResources.get(key);
    }
}
