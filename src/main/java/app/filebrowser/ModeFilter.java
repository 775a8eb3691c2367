/*
 * Holds one integer mode, sent to the file chooser as its filter.
 */
package app.filebrowser;

import app.web.Payload;

/** 选择模式下的文件过滤器 */
public final class ModeFilter implements Payload {
	public final int mode;

	public ModeFilter(int mode) {
		this.mode = mode;
	}
}
