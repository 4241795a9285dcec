// Part of the stand-in portal server (see PortalServer): its data set, plain TSV files under
// stubs/server/data (a header line, then one row per item), and the paging every list shares.
package portal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Data {

    private Data() {
    }

    /** The rows of data/NAME.tsv as maps from the header's names to the row's values. */
    public static List<Map<String, String>> rows(String name) {
        try {
            List<String> lines = Files.readAllLines(file(name + ".tsv"), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t", -1);
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows where any of the given columns contains the query (all rows for a null or empty query). */
    public static List<Map<String, String>> matching(List<Map<String, String>> rows, String query, String... columns) {
        if (query == null || query.isBlank()) {
            return rows;
        }
        String q = query.trim().toLowerCase();
        Predicate<Map<String, String>> hit = row -> {
            for (String c : columns) {
                if (row.getOrDefault(c, "").toLowerCase().contains(q)) {
                    return true;
                }
            }
            return false;
        };
        return rows.stream().filter(hit).collect(Collectors.toList());
    }

    /** The items from index `from` on, at most `count` of them; empty past the end. */
    public static <T> List<T> page(List<T> all, int from, int count) {
        int start = Math.max(0, Math.min(from, all.size()));
        return all.subList(start, Math.min(all.size(), start + Math.max(0, count)));
    }

    private static Path file(String name) {
        String dir = System.getProperty("portal.data");
        if (dir != null) {
            return Paths.get(dir, name);
        }
        Path p = Paths.get("stubs", "server", "data", name);
        if (!Files.exists(p) && System.getProperty("maven.multiModuleProjectDirectory") != null) {
            p = Paths.get(System.getProperty("maven.multiModuleProjectDirectory"), "stubs", "server", "data", name);
        }
        return p;
    }
}
