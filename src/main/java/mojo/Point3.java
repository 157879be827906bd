/*
 * An integer triple with value equality. The static block creates the origin and the six axis
 * directions at magnitude 65536, and hashCode XORs the three coordinates.
 */
package mojo;

public final class Point3
{
    private int x;
    private int y;
    private int z;

    static {
        new Point3(0, 0, 0);
        new Point3(65536, 0, 0);
        new Point3(0, 65536, 0);
        new Point3(0, 0, 65536);
        new Point3(-65536, 0, 0);
        new Point3(0, -65536, 0);
        new Point3(0, 0, -65536);
    }
    
    public Point3() {
    }
    
    private Point3(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o instanceof Point3 && this.x == ((Point3)o).x && this.y == ((Point3)o).y && this.z == ((Point3)o).z;
    }
    
    @Override
    public final int hashCode() {
        // Coordinates that are permutations of each other share a hash: (1,2,3) and (3,2,1) both
        // give 0.
        return this.x ^ this.y ^ this.z;
    }
}
