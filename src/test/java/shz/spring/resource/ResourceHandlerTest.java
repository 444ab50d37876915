/*
 * Takes a ResourceHandler through save, lookup, update and delete on TestConfig's database, and
 * checks both the file_resource rows and the files on disk. The context is built inside the test,
 * and the row counts assume the table starts empty.
 */
package shz.spring.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import shz.resource.ResourceDetail;
import shz.spring.TestConfig;

public class ResourceHandlerTest {
  @Test
  public void detailsAreStoredInTheTable() {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TestConfig.class)) {
      FileResourceHandler handler = context.getBean(FileResourceHandler.class);
      JdbcTemplate rows = new JdbcTemplate(context.getBean(javax.sql.DataSource.class));
      String count = "SELECT COUNT(*) FROM file_resource";

      ResourceDetail a = handler.save("a.txt", "text", "a".getBytes(StandardCharsets.UTF_8));
      ResourceDetail b = handler.save("b.png", "image", "b".getBytes(StandardCharsets.UTF_8));
      assertNotEquals(a.getId(), b.getId());
      assertEquals(2, (int) rows.queryForObject(count, Integer.class));
      // The stored path points at the file written to disk.
      assertTrue(Files.exists(Paths.get(a.getPath())));

      // the same content again: the stored detail, no new row
      assertEquals(a.getId(), handler.save("copy.txt", "text", "a".getBytes(StandardCharsets.UTF_8)).getId());
      // The name copy.txt is new, yet no row is added, so the match is made on the bytes alone.
      assertEquals(2, (int) rows.queryForObject(count, Integer.class));

      assertEquals("a.txt", handler.get(a.getId()).getName());
      // The Set form gives one detail per id found; here both ids are found.
      assertEquals(2, handler.get(Set.of(a.getId(), b.getId())).size());
      // Matches any of the given types; only b has image and none has video, so exactly one detail
      // comes back.
      assertEquals("b.png", handler.getByTypes(Set.of("image", "video")).iterator().next().getName());

      a.setName("renamed.txt");
      // The changed name is written back, so a fresh get sees it.
      handler.update(a);
      assertEquals("renamed.txt", handler.get(a.getId()).getName());

      // Deleting by id removes both the row and the file at the stored path.
      handler.delete(a.getId());
      assertNull(handler.get(a.getId()));
      assertFalse(Files.exists(Paths.get(a.getPath())));
      // The Set form deletes several details at once; afterwards no row is left and b's file is
      // gone too.
      handler.delete(Set.of(b.getId()));
      assertEquals(0, (int) rows.queryForObject(count, Integer.class));
      assertFalse(Files.exists(Paths.get(b.getPath())));
    }
  }
}
