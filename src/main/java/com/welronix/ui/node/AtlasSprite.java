/*
 * Describes one quad in an AtlasSpriteGroup: a rectangle (x, y, sizeX, sizeY) and texture bounds
 * inside the group's atlas texture. Any change to these goes to the group through
 * updateVerticesForSprite or updateTextureCoordinatesForSprite, and the group calls back into
 * updateVertices or updateTextureCoordinates to write eight floats at this sprite's index. Methods
 * that reach the group use getParentNode(), so the sprite has to be added to the group before they
 * are called.
 */
package com.welronix.ui.node;

import com.welronix.ui.FontTextureAtlas;
import com.welronix.ui.Node;
import com.welronix.ui.Texture2D;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.interfaces.Movable;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

/**
 * A sprite drawn from a texture atlas. Its vertices and texture coordinates are stored in the shared buffers of its
 * parent {@link AtlasSpriteGroup}, which is updated whenever they change.
 */
public class AtlasSprite extends Node implements Movable {

    /**
     * The quad covers x to x + sizeX and y to y + sizeY.
     */
    protected float x;
    protected float y;

    /**
     * These are bounds in the atlas texture's coordinates. A nonzero repeat pulls them inward.
     */
    protected float texMinX;
    protected float texMaxX;
    protected float texMinY;
    protected float texMaxY;
    protected float sizeX;
    protected float sizeY;

    TextureAtlas atlas;
    /**
     * This is the slot in the group's buffers, where floats start at index * 8. AtlasSpriteGroup
     * sets it when adding or rebuilding.
     */
    int index;
    AtlasSpriteGroup parentGroup;

    /**
     * The sprite has no parent yet, and the group-dependent methods cast getParentNode(), so they
     * must wait until it is added.
     */
    public AtlasSprite() {

    }

    public AtlasSprite(String atlasSpriteName, AtlasSpriteGroup group) {
        // The sprite is added first because setSubtexture finds the group through getParentNode().
        group.addChild(this);
        setSubtexture(group.getAtlas().getInfoForSprite(atlasSpriteName), 0);
    }

    public AtlasSprite(String atlasSpriteName, int repeat, AtlasSpriteGroup group) {
        group.addChild(this);
        setSubtexture(group.getAtlas().getInfoForSprite(atlasSpriteName), repeat);
    }

    /**
     * A null info changes nothing.
     */
    private void setSubtexture(TextureAtlas.SubtextureInfo info, int repeat) {
        if (info != null) {
            if (repeat == 0) {
                // Vertices are pushed only when the size changes, but texture coordinates are
                // always pushed at the end.
                if ((info.width != sizeX) || (info.height != sizeY)) {
                    sizeX = info.width;
                    sizeY = info.height;
                    AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
                    group.updateVerticesForSprite(this);
                }
                texMinX = info.texMinX;
                texMaxX = info.texMaxX;
                texMinY = info.texMinY;
                texMaxY = info.texMaxY;
            } else {
                // Inset the subtexture by 'repeat' pixels on each side
                AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
                TextureAtlas atlas = group.getAtlas();
                Texture2D texture = atlas.getTexture();
                // For example, repeat 1 on a 256-wide texture gives pixelX 1/256 ≈ 0.0039. A
                // 34-wide subtexture then becomes sizeX 32, with both texture edges moved inward
                // by 0.0039.
                float pixelX = (float) repeat / texture.getWidth();
                float pixelY = (float) repeat / texture.getHeight();
                if (((info.width - repeat * 2) != sizeX) || ((info.height - repeat * 2) != sizeY)) {
                    sizeX = info.width - repeat * 2;
                    sizeY = info.height - repeat * 2;
                    group.updateVerticesForSprite(this);
                }
                texMinX = info.texMinX + pixelX;
                texMaxX = info.texMaxX - pixelX;
                texMinY = info.texMinY + pixelY;
                texMaxY = info.texMaxY - pixelY;
            }
            AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
            group.updateTextureCoordinatesForSprite(this);
        }
    }

    public float getHeight() {
        return sizeY;
    }

    public Point getPosition() {
        return new Point.Float(x, y);
    }

    public Size.Float getSize() {
        return new Size.Float(sizeX, sizeY);
    }

    public float getWidth() {
        return sizeX;
    }

    @Override
    public int getX() {
        return (int) x;
    }

    public float getXf() {
        return x;
    }

    @Override
    public int getY() {
        return (int) y;
    }

    public float getYf() {
        return y;
    }

    /**
     * The group's atlas must be a FontTextureAtlas, or this cast throws ClassCastException.
     */
    public void setCharacter(char chr) {
        AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
        FontTextureAtlas font = (FontTextureAtlas) group.getAtlas();
        setSubtexture(font.getInfoForCharacter(chr), 0);
    }

    public void setHeight(float height) {
        setRect(x, y, sizeX, height);
    }

    public void setImage(String imageName) {
        AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
        setSubtexture(group.getAtlas().getInfoForSprite(imageName), 0);
    }

    public void setPosition(float x, float y) {
        setRect(x, y, sizeX, sizeY);
    }

    public void setPosition(int x, int y) {
        setRect(x, y, sizeX, sizeY);
    }

    public void setPosition(Point position) {
        setRect(position.getXf(), position.getYf(), sizeX, sizeY);
    }

    /**
     * Every position and size setter comes here. Equal values skip the buffer write, and any
     * difference rewrites all eight vertex floats.
     */
    public void setRect(float x, float y, float width, float height) {
        boolean isDifferent = (x != this.x) || (y != this.y) || (width != sizeX) || (height != sizeY);
        if (isDifferent) {
            this.x = x;
            this.y = y;
            this.sizeX = width;
            this.sizeY = height;

            AtlasSpriteGroup group = (AtlasSpriteGroup) getParentNode();
            group.updateVerticesForSprite(this);
        }
    }

    public void setRect(Rect rect) {
        setRect(rect.getXf(), rect.getYf(), rect.getWidthf(), rect.getHeightf());
    }

    public void setSize(float width, float height) {
        setRect(x, y, width, height);
    }

    public void setSize(Size size) {
        setRect(x, y, size.getWidthf(), size.getHeightf());
    }

    /**
     * The group is not told about this change. The new bounds reach the buffers only the next time
     * the group calls updateTextureCoordinates for this sprite.
     */
    void setTexture(float texMinX, float texMaxX, float texMinY, float texMaxY) {
        this.texMinX = texMinX;
        this.texMaxX = texMaxX;
        this.texMinY = texMinY;
        this.texMaxY = texMaxY;
    }

    public void setWidth(float width) {
        setRect(x, y, width, sizeY);
    }

    public void setX(float x) {
        setRect(x, y, sizeX, sizeY);
    }

    @Override
    public void setX(int x) {
        setRect(x, y, sizeX, sizeY);
    }

    public void setY(float y) {
        setRect(x, y, sizeX, sizeY);
    }

    @Override
    public void setY(int y) {
        setRect(x, y, sizeX, sizeY);
    }

    /**
     * Corner order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY) matches updateVertices. The
     * group's indices 0,1,2,0,2,3 split the quad into two triangles.
     */
    void updateTextureCoordinates(float[] texCoords) {
        texCoords[0] = texMinX;
        texCoords[1] = texMinY;
        texCoords[2] = texMaxX;
        texCoords[3] = texMinY;
        texCoords[4] = texMaxX;
        texCoords[5] = texMaxY;
        texCoords[6] = texMinX;
        texCoords[7] = texMaxY;
    }

    void updateVertices(float[] vertices) {
        vertices[0] = x;
        vertices[1] = y;
        vertices[2] = x + sizeX;
        vertices[3] = y;
        vertices[4] = x + sizeX;
        vertices[5] = y + sizeY;
        vertices[6] = x;
        vertices[7] = y + sizeY;
    }
}
