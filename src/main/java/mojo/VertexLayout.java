/*
 * Describes interleaved vertex attributes: for each PixelFormat it computes the byte offset inside
 * a vertex and the total stride. Two shared layouts are predefined, and equals compares identity,
 * so layouts match only when they are the same instance.
 */
package mojo;

public final class VertexLayout {

    /* Shared offsets for single-attribute layouts */
    private static final int[] ZERO_OFFSETS = new int[] {
        0
    };

    public static final VertexLayout POSITION_2D = new VertexLayout(new PixelFormat[] {
        PixelFormat.POSITION_2D,
    });
    public static final VertexLayout POSITION_TEX_COORD_2D = new VertexLayout(new PixelFormat[] {
        PixelFormat.POSITION_2D,
        PixelFormat.TEX_COORD_2D,
    });

    private int stride;
    private int[] offsets;
    private PixelFormat[] attributes;

    /**
     * Leaves attributes and offsets null and stride at 0.
     */
    public VertexLayout() {
    }

    private VertexLayout(PixelFormat[] attributes) {
        this.attributes = attributes;
        computeLayout();
    }

    /**
     * Example: two attributes of 2 components each, with a 4-byte component type, give offsets 0
     * and 8 and a stride of 16.
     */
    private void computeLayout() {
        if (attributes.length == 1) {
            // Every single-attribute layout shares this array, so a change made through getOffsets
            // would affect them all.
            offsets = ZERO_OFFSETS;
        } else {
            offsets = new int[attributes.length];
        }

        int offset = 0;
        for (int i = 0, n = attributes.length; i < n; i++) {
            PixelFormat attr = attributes[i];
            offsets[i] = offset;

            int components = attr.components;
            // A component type outside 0 to 5 leaves componentSize at 0. The attribute then takes no
            // bytes and the next one gets the same offset.
            int componentSize = 0;
            // Bytes per component for each component type code
            switch (attr.componentType) {
                case 0:
                case 1:
                    componentSize = 1;
                    break;
                case 2:
                case 3:
                    componentSize = 2;
                    break;
                case 4:
                case 5:
                    componentSize = 4;
                    break;
            }

            offset += (components * componentSize);
        }
        stride = offset;
    }

    public final int getStride() {
        return stride;
    }

    public final int[] getOffsets() {
        return offsets;
    }

    public final PixelFormat[] getAttributes() {
        return attributes;
    }

    @Override
    public final boolean equals(Object o) {
        return this == o;
    }
}
