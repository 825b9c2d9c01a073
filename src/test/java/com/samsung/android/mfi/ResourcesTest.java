/*
 * Scans every Java source under src/main/java except R.java for text of the form R.type.name,
 * resolves each through the generated R class by reflection, and checks that the resources report
 * the same type and entry name for that id. The final count guards against a scan that matched
 * nothing, as when run from another working directory.
 */
package com.samsung.android.mfi;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each R field that the code uses names a compiled resource of that type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyResourceTheCodeUsesResolves() throws IOException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // For R.layout.activity_device_features, group 1 is layout and group 2 is
        // activity_device_features.
        Pattern use = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
        int checked = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
                    && !p.endsWith("R.java"))::iterator) {
                Matcher m = use.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    int id = field(m.group(1), m.group(2));
                    assertEquals(file + ": " + m.group(), m.group(1), resources.getResourceTypeName(id));
                    assertEquals(file + ": " + m.group(), m.group(2), resources.getResourceEntryName(id));
                    checked++;
                }
            }
        }
        assertTrue(checked > 50);
    }

    private static int field(String type, String name) {
        try {
            // R's nested classes are named R$type, so R.string.x becomes the static int field x of
            // R$string; a missing class or field fails with the reference as message.
            return Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("R." + type + "." + name, e);
        }
    }
}
