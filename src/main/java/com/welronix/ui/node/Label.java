package com.welronix.ui.node;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view showing text in one font and font color, aligned within the view's bounds, on one line
 * or wrapped at the view's width. The text is drawn into a texture on the render thread whenever
 * it changes. The font color is apart from the node color; both tint the text.
 * <p>
 * Defaults come from the layout properties "ui.Label", merged with the label's style:
 * <code>font</code>, <code>fontColor</code>, <code>alignment</code> and <code>wraps</code>.
 */
public class Label extends View {
	private static final String DEFAULT_STYLE = "ui.Label";
	private static final String DEFAULT_FACE = "sans-serif";
	private static final int DEFAULT_SIZE = 16;

	private String text;
	private ConcreteFont font;
	private ConcreteFont styleFont;
	private float fontRed = 1;
	private float fontGreen = 1;
	private float fontBlue = 1;
	private float fontAlpha = 1;
	private int alignment;
	private boolean wraps;
	/**
	 * Whether the width was set from outside; sizeToFit keeps such a width.
	 */
	private boolean widthSet;

	/** the texture drawn from, null while there is nothing to show */
	private Texture2D textTexture;
	private boolean textChanged = true;
	private float textX;
	private float textY;
	private FloatBuffer vertexBuffer;
	private static FloatBuffer unitTextureCoordinates;

	public Label() {
		this("", null);
	}

	public Label(String text) {
		this(text, null);
	}

	/**
	 * @param style
	 *            a key of the layout properties, merged over "ui.Label"
	 */
	public Label(String text, String style) {
		super((Rect) null);
		this.text = text != null ? text : "";
		LayoutDictionary properties = Layout.getDefaultProperties().getChildDictionary(DEFAULT_STYLE, true);
		if (style != null) {
			properties = properties.getMergedDictionary(Layout.getDefaultProperties().getChildDictionary(style, false));
		}
		styleFont = properties.getFont("font");
		setFontColor(properties.getColor("fontColor", RGBAColor.getWhiteColor()));
		alignment = properties.getInt("alignment", AnchorAlignment.LEFT | AnchorAlignment.TOP);
		wraps = properties.getBoolean("wraps", false);
		setInteractionEnabled(false);
	}

	public String getText() {
		return text;
	}

	/**
	 * May be called on any thread; the texture is redrawn before the next frame shows the label.
	 */
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		if (!text.equals(this.text)) {
			this.text = text;
			textChanged = true;
		}
	}

	/**
	 * @param font
	 *            null for the style's font, or the default one
	 */
	public void setFont(ConcreteFont font) {
		this.font = font;
		textChanged = true;
	}

	private ConcreteFont getEffectiveFont() {
		if (font != null) {
			return font;
		}
		return styleFont != null ? styleFont : ConcreteFont.getFont(DEFAULT_FACE, DEFAULT_SIZE);
	}

	public RGBAColor getFontColor() {
		return new RGBAColor(fontRed, fontGreen, fontBlue, fontAlpha);
	}

	public void setFontColor(RGBAColor color) {
		fontRed = color.getRed();
		fontGreen = color.getGreen();
		fontBlue = color.getBlue();
		fontAlpha = color.getAlpha();
	}

	public void setFontRed(float red) {
		fontRed = red;
	}

	public void setFontGreen(float green) {
		fontGreen = green;
	}

	public void setFontBlue(float blue) {
		fontBlue = blue;
	}

	public void setFontAlpha(float alpha) {
		fontAlpha = alpha;
	}

	/**
	 * Both parts of an AnchorAlignment value, such as HCENTER | VCENTER.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		textChanged = true;
	}

	/**
	 * LEFT, RIGHT or HCENTER; the vertical part is kept.
	 */
	public void setHorizontalAlignment(int horizontal) {
		setAlignment((alignment & AnchorAlignment.VERTICAL_MASK) | (horizontal & AnchorAlignment.HORIZONTAL_MASK));
	}

	/**
	 * TOP, BOTTOM or VCENTER; the horizontal part is kept.
	 */
	public void setVerticalAlignment(int vertical) {
		setAlignment((alignment & AnchorAlignment.HORIZONTAL_MASK) | (vertical & AnchorAlignment.VERTICAL_MASK));
	}

	/**
	 * Whether lines longer than the width are broken between words.
	 */
	public void setWraps(boolean wraps) {
		this.wraps = wraps;
		textChanged = true;
	}

	@Override
	public void setRect(float x, float y, float width, float height) {
		if (width != getWidth()) {
			widthSet = true;
			textChanged = true;
		} else if (height != getHeight()) {
			textChanged = true;
		}
		super.setRect(x, y, width, height);
	}

	@Override
	public void setRect(Rect r) {
		setRect(r.getXf(), r.getYf(), r.getWidthf(), r.getHeightf());
	}

	/**
	 * Sets the height to that of the text, wrapped at the width if the label wraps. The width
	 * becomes that of the text too, unless it was set.
	 */
	@Override
	public void sizeToFit() {
		ConcreteFont f = getEffectiveFont();
		Vector<String> lines = breakLines(f);
		float width = widthSet ? getWidth() : widestLine(f, lines);
		super.setRect(getXf(), getYf(), width, lines.size() * f.getHeight());
		textChanged = true;
	}

	/**
	 * The text's lines: split at newlines, and between words where a line would pass the width if
	 * the label wraps. A word wider than the width gets a line of its own.
	 */
	private Vector<String> breakLines(ConcreteFont f) {
		Vector<String> lines = new Vector<String>();
		int maxWidth = (int) getWidth();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String paragraph = paragraphs[p];
			if (!wraps || maxWidth <= 0 || f.stringWidth(paragraph) <= maxWidth) {
				lines.addElement(paragraph);
				continue;
			}
			String[] words = paragraph.split(" ");
			String line = null;
			for (int w = 0; w < words.length; w++) {
				String longer = line == null ? words[w] : line + " " + words[w];
				if (line != null && f.stringWidth(longer) > maxWidth) {
					lines.addElement(line);
					line = words[w];
				} else {
					line = longer;
				}
			}
			lines.addElement(line);
		}
		return lines;
	}

	private static int widestLine(ConcreteFont f, Vector<String> lines) {
		int widest = 0;
		for (int i = 0; i < lines.size(); i++) {
			widest = Math.max(widest, f.stringWidth(lines.elementAt(i)));
		}
		return widest;
	}

	/**
	 * Draws the lines into a new texture, aligned among themselves, and places it in the view.
	 */
	private void drawText() {
		textChanged = false;
		ConcreteFont f = getEffectiveFont();
		Vector<String> lines = breakLines(f);
		int lineHeight = f.getHeight();
		int width = widestLine(f, lines);
		int height = lines.size() * lineHeight;
		if (width == 0 || height == 0) {
			textTexture = null;
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i);
			f.drawString(canvas, line, alignLine(width, f.stringWidth(line)), i * lineHeight);
		}
		Point position = AnchorAlignment.align(width, height, (int) getWidth(), (int) getHeight(), alignment,
				new Point.Int(0, 0));
		textX = position.getXf();
		textY = position.getYf();
		textTexture = createTexture(bitmap);
		bitmap.recycle();
	}

	/**
	 * Where a line starts within the widest line, by the horizontal alignment.
	 */
	private int alignLine(int width, int lineWidth) {
		switch (alignment & AnchorAlignment.HORIZONTAL_MASK) {
		case AnchorAlignment.RIGHT:
			return width - lineWidth;
		case AnchorAlignment.HCENTER:
			return (width - lineWidth) / 2;
		default:
			return 0;
		}
	}

	/**
	 * The text is drawn in white, so the texture holds its coverage in every channel
	 * (premultiplied white); the font color is applied when drawing.
	 */
	private static Texture2D createTexture(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int textureWidth = nextPowerOfTwo(width);
		int textureHeight = nextPowerOfTwo(height);
		byte[] data = new byte[textureWidth * textureHeight * 4];
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			int offset = y * textureWidth * 4;
			for (int x = 0; x < width; x++) {
				byte coverage = (byte) (row[x] >>> 24);
				data[offset++] = coverage;
				data[offset++] = coverage;
				data[offset++] = coverage;
				data[offset++] = coverage;
			}
		}
		return Texture2D.createThrowawayTextureFromData(data, width, height, textureWidth, textureHeight,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
	}

	private static int nextPowerOfTwo(int size) {
		int p = 1;
		while (p < size) {
			p <<= 1;
		}
		return p;
	}

	@Override
	public void render(GL10 gl) {
		if (visible && textChanged) {
			drawText();
			// the texture changed, so it must be bound even if this label was drawn last
			lastUID = 0;
		}
		texture = textTexture;
		super.render(gl);
	}

	@Override
	protected void doRender(GL10 gl) {
		if (textTexture == null) {
			return;
		}
		if (unitTextureCoordinates == null) {
			unitTextureCoordinates = newFloatBuffer(8);
			unitTextureCoordinates.put(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 }).rewind();
		}
		if (vertexBuffer == null) {
			vertexBuffer = newFloatBuffer(8);
		}
		float x1 = textX + textTexture.getWidth();
		float y1 = textY + textTexture.getHeight();
		vertexBuffer.put(new float[] { textX, textY, textX, y1, x1, textY, x1, y1 }).rewind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, unitTextureCoordinates);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// premultiplied: the font color's alpha and the node's tint and opacity
		float a = fontAlpha * premultipliedA;
		gl.glColor4f(fontRed * fontAlpha * premultipliedR, fontGreen * fontAlpha * premultipliedG, fontBlue
				* fontAlpha * premultipliedB, a);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (!colored) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
