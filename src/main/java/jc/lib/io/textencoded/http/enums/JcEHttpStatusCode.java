package jc.lib.io.textencoded.http.enums;

public enum JcEHttpStatusCode {
	/**
	 * Only 200 sends the buffered body; the /notfound test shows 404 sending "gone" in place of
	 * the buffered text.
	 */
	_200_OK(200, true),
	_307_TEMPORARY_REDIRECT(307, false),
	_401_UNAUTHORIZED(401, false),
	_404_NOT_FOUND(404, false),
	_405_METHOD_NOT_ALLOWED(405, false),
	_500_INTERNAL_SERVER_ERROR(500, false);

	public final int		mCode;
	/** true if the buffered data is sent with this code, false if the reply message is */
	public final boolean	mCommitBufferedData;

	private JcEHttpStatusCode(int pCode, boolean pCommitBufferedData) {
		mCode = pCode;
		mCommitBufferedData = pCommitBufferedData;
	}
}
