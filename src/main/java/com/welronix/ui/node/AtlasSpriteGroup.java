package com.welronix.ui.node;

import com.welronix.ui.Node;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds children of class {@link AtlasSprite} and draws them all from shared vertex, texture coordinate and index
 * buffers with a single OpenGL call. All sprites use the texture of the same texture atlas.
 */
public class AtlasSpriteGroup extends View {

    /**
     * Each sprite is a quad of 4 two-float vertices drawn as 2 triangles, which gives 8 floats and
     * 6 indices per sprite.
     */
    private static final int VERTICES_PER_SPRITE = 4;
    private static final int INDICES_PER_SPRITE = 6;
    private static final int VERTEX_SIZE = 2;
    /**
     * Scratch arrays reused for one sprite at a time before being copied into the shared buffers.
     */
    private float vertices[] = new float[VERTICES_PER_SPRITE * VERTEX_SIZE];
    private float textureCoords[] = new float[VERTICES_PER_SPRITE * VERTEX_SIZE];
    private short indices[] = new short[INDICES_PER_SPRITE];
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    private ShortBuffer indexBuffer;
    private TextureAtlas atlas;
    private int spriteCount = 0;

    // Used to decide whether we need to update all vertex/texture information.
    // This is set when the allocated buffers are not large enough for the current sprite count. It also is
    // set when a sprite is brought to the front or sent to the back, which requires all indexes to change.
    private boolean forceUpdateAll = false;

    // Index of the first removed sprite; buffers are rebuilt from here on the next render.
    // This value is -1 if no sprite was removed.
    private int removedIndex = -1;

    public AtlasSpriteGroup(String atlasName) {
        this(TextureAtlas.getAtlasNamed(atlasName));
    }

    /**
     * forceUpdateAll makes the first render fill every buffer.
     */
    public AtlasSpriteGroup(TextureAtlas atlas) {
        this.atlas = atlas;
        if (atlas != null) {
            texture = atlas.getTexture();
        }
        forceUpdateAll = true;
        setInteractionEnabled(false);
    }

    public void addChild(AtlasSprite sprite) {
        // If no full update or removal rebuild is pending, we only update the vertices and texture coordinates
        // for the sprite that is added.
        // If there is not enough space in our buffers to handle the current spriteCount + 1, we use forceUpdateAll,
        // also while a removal rebuild is pending.
        if (!forceUpdateAll) {
            // Sprite n occupies floats n*8 to n*8+7. Example: with spriteCount 2, the new sprite
            // writes floats 16–23, so capacity must be at least 24.
            if (vertexBuffer == null
                    || (vertexBuffer.capacity() < (spriteCount + 1) * VERTICES_PER_SPRITE * VERTEX_SIZE)) {
                forceUpdateAll = true;
            } else if (removedIndex == -1) {
                sprite.updateVertices(vertices);
                sprite.updateTextureCoordinates(textureCoords);
                vertexBuffer.position(spriteCount * VERTICES_PER_SPRITE * VERTEX_SIZE);
                textureCoordBuffer.position(spriteCount * VERTICES_PER_SPRITE * VERTEX_SIZE);
                vertexBuffer.put(vertices);
                textureCoordBuffer.put(textureCoords);
                // OpenGL reads the buffers from their current position, so they must be left
                // rewound.
                vertexBuffer.rewind();
                textureCoordBuffer.rewind();
            }
        }
        sprite.index = spriteCount;
        spriteCount++;
        super.addChildNode(sprite);
    }

    /**
     * Reordering children moves every sprite's slot, so all buffers are rebuilt.
     */
    public void bringChildToFront(AtlasSprite sprite) {
        forceUpdateAll = true;
        super.bringChildNodeToFront(sprite);
    }

    @Override
    public void doRender(GL10 gl) {

        Vector<Node> sprites = getChildren();
        // Counts the children at render time. This local shadows the spriteCount field.
        int spriteCount = sprites.size();
        if (spriteCount == 0) return;

        // Allocate buffers if they are null, or if they are not large enough
        if (vertexBuffer == null || (spriteCount * VERTICES_PER_SPRITE * VERTEX_SIZE) > vertexBuffer.capacity()) {
            // Direct, native-order buffers are needed for OpenGL to read them. Example: 10 sprites
            // need 80 floats × 4 = 320 bytes and 60 shorts × 2 = 120 bytes. Buffers only ever
            // grow.
            ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(spriteCount * VERTICES_PER_SPRITE * VERTEX_SIZE
                    * (Float.SIZE / Byte.SIZE));
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
            ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(spriteCount * VERTICES_PER_SPRITE * VERTEX_SIZE
                    * (Float.SIZE / Byte.SIZE));
            textureByteBuffer.order(ByteOrder.nativeOrder());
            textureCoordBuffer = textureByteBuffer.asFloatBuffer();
            ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(spriteCount * INDICES_PER_SPRITE
                    * (Short.SIZE / Byte.SIZE));
            indexByteBuffer.order(ByteOrder.nativeOrder());
            indexBuffer = indexByteBuffer.asShortBuffer();
            forceUpdateAll = true; // New buffers are empty, so all of them need to be filled
        }

        // If we are forced to either update all the vertex/texture coord information, or if a sprite was removed,
        // we update from the beginning of the array, or from the removed index
        if (forceUpdateAll || removedIndex != -1) {

            // Sprites before startIndex keep their slots. Everything from startIndex on is
            // rewritten. A full update (new buffers or reordered children) always starts at 0.
            int startIndex = (forceUpdateAll || removedIndex == -1) ? 0 : removedIndex;

            vertexBuffer.position(startIndex * VERTEX_SIZE * VERTICES_PER_SPRITE);
            textureCoordBuffer.position(startIndex * VERTEX_SIZE * VERTICES_PER_SPRITE);
            indexBuffer.position(startIndex * INDICES_PER_SPRITE);
            for (int i = startIndex; i < spriteCount; i++) {
                AtlasSprite sprite = (AtlasSprite) sprites.elementAt(i);
                // Re-assigns the slot so later per-sprite updates write to the right place.
                sprite.index = i;
                sprite.updateVertices(vertices);
                vertexBuffer.put(vertices);
                sprite.updateTextureCoordinates(textureCoords);
                textureCoordBuffer.put(textureCoords);
                setIndices(i);
                indexBuffer.put(indices);
            }
            indexBuffer.rewind();
            vertexBuffer.rewind();
            textureCoordBuffer.rewind();
            forceUpdateAll = false;
            removedIndex = -1;
        }

        gl.glVertexPointer(VERTEX_SIZE, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordBuffer);
        // Indices are 16-bit unsigned, so at most 65536 / 4 = 16384 sprites can be addressed.
        gl.glDrawElements(GL10.GL_TRIANGLES, spriteCount * INDICES_PER_SPRITE, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }

    @Override
    public View findFocusableChild() {
        return (isFocusable() && isInteractionEnabled()) ? this : null;
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }

    /**
     * Left empty so opacity is not pushed to the sprites.
     */
    @Override
    protected void propagateAncestorOpacity(float ancestorOpacity) {
        // Opacity is not propagated to the sprites
    }

    /**
     * The buffers are kept for reuse. Only the pending rebuild state is cleared.
     */
    @Override
    public void removeAllChildren() {
        this.spriteCount = 0;
        forceUpdateAll = false;
        removedIndex = -1;
        super.removeAllChildNodes();
    }

    public boolean removeChild(AtlasSprite sprite) {
        int index = getChildrenNodes().indexOf(sprite);
        if (index >= 0) {
            removeChildNodeAt(index);
            spriteCount--;
            // Keep the lowest removed index
            if (removedIndex == -1 || removedIndex > index) {
                removedIndex = index;
            }
            return true;
        }
        return false;
    }

    /*
     * The children are drawn by doRender() from the shared buffers.
     */
    @Override
    protected void renderChildren(GL10 gl) {
    }

    public void sendChildToBack(AtlasSprite sprite) {
        forceUpdateAll = true;
        super.sendChildNodeToBack(sprite);
    }

    /**
     * Existing sprites keep texture coordinates from the previous atlas until they are set again.
     */
    public void setAtlas(TextureAtlas atlas) {
        if (this.atlas != atlas) {
            this.atlas = atlas;
            texture = this.atlas.getTexture();
        }
    }

    /**
     * Example: index 2 gives 8,9,10 and 8,10,11. These are two triangles sharing the 8–10
     * diagonal.
     */
    void setIndices(int index) {
        indices[0] = (short) (index * VERTICES_PER_SPRITE);
        indices[1] = (short) (indices[0] + 1);
        indices[2] = (short) (indices[0] + 2);
        indices[3] = indices[0];
        indices[4] = indices[2];
        indices[5] = (short) (indices[0] + 3);
    }

    void updateTextureCoordinatesForSprite(AtlasSprite sprite) {
        // Skipped while a full update is pending, because the next render rewrites every slot
        // anyway.
        if (!forceUpdateAll) {
            sprite.updateTextureCoordinates(textureCoords);
            int pos = sprite.index * VERTICES_PER_SPRITE * VERTEX_SIZE;
            textureCoordBuffer.position(pos);
            textureCoordBuffer.put(textureCoords);
            textureCoordBuffer.rewind();
        }
    }

    void updateVerticesForSprite(AtlasSprite sprite) {
        if (!forceUpdateAll) {
            sprite.updateVertices(vertices);
            int pos = sprite.index * VERTICES_PER_SPRITE * VERTEX_SIZE;
            vertexBuffer.position(pos);
            vertexBuffer.put(vertices);
            vertexBuffer.rewind();
        }
    }
}
