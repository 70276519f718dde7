/*
 * Part of the server stand-in (see StubServer): communities, posts, specials, founds, comments, likes and assists, reports.
 */
package stub.server;

import java.io.IOException;

/**
 * 社区：帖子、专题、发现、评论、点赞
 */
public class CommunityApi {
	private final StubServer server;

	CommunityApi(StubServer server) throws IOException {
		this.server = server;
	}
}
