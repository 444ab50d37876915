package shz.spring.resource;

import shz.resource.ResourceDetail;

/** The entity of table file_resource. */
public class FileResource extends ResourceDetail {
}
