/*
 * Part of the stand-in backend server: the app-wide endpoints (inventory A): the version check,
 * the province tree, and the upload tokens of the com.qiniu replacement.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CoreApi {
    private CoreApi() {
    }

    static void register(final StubServer s) {
        s.store.files.put(packageKey(s.store), new Object[]{"application/vnd.android.package-archive", placeholderPackage()});
        s.on(StubServer.V1, "config/version", CoreApi::version);
        s.on(StubServer.V2, "cache/caches", CoreApi::caches);
        s.on(StubServer.V1, "upload/img/token", c -> {
            c.user();
            Map<String, Object> m = c.ok();
            m.put("upload_token", s.uploadToken("post-img"));
            return m;
        });
        s.on(StubServer.V1, "upload/video/token", c -> {
            c.user();
            Map<String, Object> m = c.ok();
            m.put("upload_token", s.uploadToken("post-video"));
            return m;
        });
    }

    /** The files/ key of the latest version's package. */
    private static String packageKey(Store store) {
        return "apk/post-" + Store.str(Store.map(store.seed.get("config")).get("latest_version")) + ".apk";
    }

    /** A placeholder package (a zip, as a package is) of some 200 KB, so a download runs in several ranges. */
    private static byte[] placeholderPackage() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.setLevel(java.util.zip.Deflater.NO_COMPRESSION);
                zip.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
                zip.write("Placeholder package of the stand-in server; not an installable app.\n".getBytes("UTF-8"));
                zip.putNextEntry(new java.util.zip.ZipEntry("assets/filler.bin"));
                byte[] filler = new byte[200 * 1024];
                new java.util.Random(1).nextBytes(filler);
                zip.write(filler);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * code 0 = the app is the latest; -5 = below the lowest version still served (forced); 1 = an
     * update. An older app gets update_url, the latest package under files/.
     */
    private static Map<String, Object> version(Call c) {
        Map<String, Object> conf = Store.map(c.store.seed.get("config"));
        String latest = Store.str(conf.get("latest_version"));
        Map<String, Object> m = c.ok();
        m.put("update_url", "");
        if (compare(c.p("version"), latest) >= 0) {
            m.put("message", "已是最新版本");
        } else if (compare(c.p("version"), Store.str(conf.get("min_version"))) < 0) {
            m.put("code", -5);
            m.put("message", "请更新到最新版本");
        } else {
            m.put("code", 1);
            m.put("message", "有新版本");
        }
        if (compare(c.p("version"), latest) < 0) m.put("update_url", c.store.fileUrl(packageKey(c.store)));
        m.put("version", latest);
        m.put("description", conf.get("version_description"));
        return m;
    }

    /** Dotted versions compared part by part as numbers ("1.10" > "1.9"); a missing part is 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> caches(Call c) {
        // ChooseAddress reads a province's name as province_name, ChooseProvince as province.
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (Map<String, Object> p : c.store.list("provinces")) {
            Map<String, Object> q = new LinkedHashMap<>(p);
            q.put("province", p.get("province_name"));
            provinces.add(q);
        }
        Map<String, Object> m = c.ok();
        m.put("provinces", provinces);
        return m;
    }
}
