package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	
	private static int charProgress;
	private static byte visibleLines;
	private static byte pageIndex;
	private static boolean needsLayout;
	private static String[][] pages;
	private static int colorCode;
	public static boolean textValid = true;
	// 当前对话已显示的台词数, 每段对话两句
	private static int linesShown;
	
	public static void drawText(Graphics graphics, String text, int color, int x, int y, int width, int height) {
		if (pages == null) {
			Font font = GameScreen.font;
			String[] lines = null;
			if (text != null) {
				if (width < font.charWidth('哈')) {
					width = font.charWidth('哈');
				}
				String workStr = text;
				Vector lineVec = new Vector();
				int lineWidth = 0;
				int charIdx = 0;
				char currentChar = 0;
				for (; workStr.length() > charIdx;)  {
					currentChar = workStr.charAt(charIdx);
					switch (currentChar) {
					case '\n': {
						lineVec.addElement(workStr.substring(0, charIdx));
						workStr = workStr.substring(charIdx + 1);
						lineWidth = 0;
						charIdx = 0;
						break;
					}
					case '\f': {
						StringBuffer sb = new StringBuffer(workStr);
						sb.deleteCharAt(charIdx);
						workStr = sb.toString();
						lineVec.addElement("Tiếp theo");
						break;
					}
					case '\t': {
						StringBuffer sb = new StringBuffer(workStr);
						sb.deleteCharAt(charIdx);
						sb.insert(charIdx, "　　");
						workStr = sb.toString();
						break;
					}
					case '\b':
					case '\r': {
						StringBuffer sb = new StringBuffer(workStr);
						sb.deleteCharAt(charIdx);
						workStr = sb.toString();
						break;
					}
					case '\0':
					case '\u0001':
					case '\u0002':
					case '\u0003':
					case '\u0004':
					case '\u0005':
					case '\u0006':
					case '\u0007':
					case '\u000b':
					case '\u000e':
					case '\u000f':
					case '\u0011': {
						workStr = workStr.substring(0, charIdx) + workStr.substring(charIdx + 1);
						switch (currentChar) {
						case '\u000b':
							colorCode = 13;
							break;
						case '\u000e':
							colorCode = 16;
							break;
						case '\u000f':
							colorCode = 17;
							break;
						case '\u0011':
							colorCode = 21;
							break;
						default:
							colorCode = currentChar;
							break;
						}
						// 控制码不占行宽, 其后字符照常计算
						break;
					}
					default: {
						if (lineWidth + font.charWidth(currentChar) > width) {
							lineVec.addElement(workStr.substring(0, charIdx));
							workStr = workStr.substring(charIdx);
							lineWidth = 0;
							charIdx = 0;
						} else {
							lineWidth += font.charWidth(currentChar);
							charIdx++;
						}
					}
					}
				}
				// 全文排完, 按键即可翻过
				textValid = false;
				lineVec.addElement(workStr);
				lines = new String[lineVec.size()];
				lineVec.copyInto(lines);
			} else {
				lines = null;
			}
			pages = splitPages(text == null ? null : lines, height / GameScreen.fontHeight);
			pageIndex = 0;
			visibleLines = 0;
			charProgress = 0;
			linesShown++;
			if (needsLayout) {
				showAllLines();
			}
			needsLayout = false;
		}
		
		int savedProgress = charProgress;
		graphics.setFont(GameScreen.font);
		graphics.setColor(color);
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				graphics.drawString(pages[pageIndex][i], x, y + GameScreen.fontHeight * i, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (visibleLines < pages[pageIndex].length) {
			if (savedProgress > 0) {
				graphics.drawSubstring(pages[pageIndex][visibleLines], 0, savedProgress, x, y + GameScreen.fontHeight
						* visibleLines, Graphics.TOP | Graphics.LEFT);
			}
			if (savedProgress < pages[pageIndex][visibleLines].length()) {
				charProgress++;
			} else {
				charProgress = 0;
				visibleLines++;
			}
		}
	}
	
	public static void showAllLines() {
		visibleLines = (byte) pages[pageIndex].length;
	}
	
	public static boolean isPageFinished() {
		return visibleLines >= pages[pageIndex].length;
	}
	
	public static boolean nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			charProgress = 0;
			visibleLines = 0;
			return true;
		} else {
			return false;
		}
	}
	
	public static void reset(boolean preserveLayout) {
		pages = null;
		needsLayout = preserveLayout;
	}
	
	private static String[][] splitPages(String[] lines, int linesPerPage) {
		int pageLineCount = 0;
		int pageCount = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("Tiếp theo")) {
				if (pageLineCount == 0) {
					continue;
				}
			} else {
				pageLineCount++;
				if (((pageLineCount % linesPerPage == 0) || (i == lines.length - 1))) {
					pageCount++;
					pageLineCount = 0;
					continue;
				}
				continue;
			}
			pageCount++;
			pageLineCount = 0;
		}
		if (pageCount == 0) {
			pageCount = 1;
		}
		Vector lineBuf = new Vector();
		String[][] pageResult = new String[pageCount][];
		int currentPage = 0;
		int currentLine = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("Tiếp theo")) {
				if (currentLine == 0) {
					continue;
				}
			} else {
				currentLine++;
				lineBuf.addElement(lines[i]);
				if (((currentLine % linesPerPage == 0) || (i == lines.length - 1))) {
					pageResult[currentPage] = new String[lineBuf.size()];
					lineBuf.copyInto(pageResult[currentPage]);
					lineBuf.removeAllElements();
					currentPage++;
					currentLine = 0;
					continue;
				}
				continue;
			}
			pageResult[currentPage] = new String[lineBuf.size()];
			lineBuf.copyInto(pageResult[currentPage]);
			lineBuf.removeAllElements();
			currentPage++;
			currentLine = 0;
		}
		System.gc();
		return pageResult;
	}
	
	public static int getColorCode() {
		return colorCode;
	}
	
	public static void clearPages() {
		reset(false);
		linesShown = 0;
	}

	public static boolean hasMoreText() {
		return linesShown % 2 != 0;
	}
	
	public static boolean isTextValid() {
		return textValid;
	}
}
