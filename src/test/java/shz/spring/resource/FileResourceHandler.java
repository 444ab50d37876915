/*
 * Keeps files under a new temp folder named with System.nanoTime, one folder per handler.
 */
package shz.spring.resource;

public class FileResourceHandler extends ResourceHandler<FileResource> {
  public FileResourceHandler() {
    super(System.getProperty("java.io.tmpdir") + "/shz-spring-test-" + System.nanoTime());
  }
}
