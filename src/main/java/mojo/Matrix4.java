/*
 * Holds a 4x4 matrix as sixteen public 16.16 fixed-point ints, where 65536 stands for 1.0 and m03,
 * m13 and m23 form the translation column. Every method changes this object in place: the set
 * methods overwrite some or all fields, multiply stores a product of two matrices, and translate,
 * scale and scaleRows compose onto the current value. All products and quotients go through
 * FixedMath so that each result keeps the 16.16 scaling. equals and hashCode both use all sixteen
 * fields.
 */
package mojo;

// 4x4 matrix in 16.16 fixed point
public final class Matrix4 {
	/**
	 * Field mRC is row R, column C, since multiply builds rRC from row R of the first matrix and
	 * column C of the second; the declaration order has no meaning.
	 */
	public int m30;
	public int m01;
	public int m22;
	public int m31;
	public int m13;
	public int m11;
	public int m32;
	public int m20;
	public int m33;
	public int m12;
	public int m02;
	public int m21;
	public int m03;
	public int m00;
	public int m10;
	public int m23;

	static {
		new Matrix4();
		new Point3();
		new Point3();
		new Point3();
	}

	/**
	 * Only the diagonal is set, and int fields default to 0, so a new matrix is the identity.
	 */
	public Matrix4() {
		m00 = 65536;
		m11 = 65536;
		m22 = 65536;
		m33 = 65536;
	}

	public final void setIdentity() {
		m00 = 65536;
		m01 = 0;
		m02 = 0;
		m03 = 0;
		m10 = 0;
		m11 = 65536;
		m12 = 0;
		m13 = 0;
		m20 = 0;
		m21 = 0;
		m22 = 65536;
		m23 = 0;
		m30 = 0;
		m31 = 0;
		m32 = 0;
		m33 = 65536;
	}

	/**
	 * Only the upper 3x3 is written, leaving the translation column and row 3 as they are, so
	 * setTranslation may be called before or after this.
	 */
	public final void setRotationY(int angle) {
		int cos = FixedMath.cos(angle);
		int sin = FixedMath.sin(angle);
		m00 = cos;
		m01 = 0;
		m02 = sin;
		m10 = 0;
		m11 = 65536;
		m12 = 0;
		m20 = -sin;
		m21 = 0;
		m22 = cos;
	}

	/**
	 * Leaves the 3x3 part and row 3 unchanged.
	 */
	public final void setTranslation(int x, int y, int z) {
		m03 = x;
		m13 = y;
		m23 = z;
	}

	/**
	 * m00 = near/width matches glFrustum's 2n/(r-l) when r-l is 2*width, so width and height act
	 * as half-extents at the near plane. Setting m32 to -1.0 makes w equal to -z.
	 */
	public final void setFrustum(int width, int height, int nearPlane, int farPlane) {
		int nf = farPlane - nearPlane;
		m00 = FixedMath.divide(nearPlane, width);
		m01 = 0;
		m02 = 0;
		m03 = 0;
		m10 = 0;
		m11 = FixedMath.divide(nearPlane, height);
		m12 = 0;
		m13 = 0;
		m20 = 0;
		m21 = 0;
		m22 = -FixedMath.divide(farPlane + nearPlane, nf);
		// Computed as near * (far/nf) * -2, the standard -2nf/(f-n); with near = 65536 (1.0) and
		// far = 196608 (3.0), nf = 131072, far/nf = 98304 (1.5), and the result is -196608 (-3.0),
		// while m22 comes out as -131072 (-2.0).
		m23 = FixedMath.multiply(nearPlane, FixedMath.divide(farPlane, nf)) * -2;
		m30 = 0;
		m31 = 0;
		m32 = -65536;
		m33 = 0;
	}

	/**
	 * Stores a times b in this; each entry sums four FixedMath products, and int addition wraps on
	 * overflow without any error.
	 */
	public final void multiply(Matrix4 matrix4a, Matrix4 matrix4b) {
		int r00 = FixedMath.multiply(matrix4a.m00, matrix4b.m00)
				+ FixedMath.multiply(matrix4a.m01, matrix4b.m10)
				+ FixedMath.multiply(matrix4a.m02, matrix4b.m20)
				+ FixedMath.multiply(matrix4a.m03, matrix4b.m30);
		int r01 = FixedMath.multiply(matrix4a.m00, matrix4b.m01)
				+ FixedMath.multiply(matrix4a.m01, matrix4b.m11)
				+ FixedMath.multiply(matrix4a.m02, matrix4b.m21)
				+ FixedMath.multiply(matrix4a.m03, matrix4b.m31);
		int r02 = FixedMath.multiply(matrix4a.m00, matrix4b.m02)
				+ FixedMath.multiply(matrix4a.m01, matrix4b.m12)
				+ FixedMath.multiply(matrix4a.m02, matrix4b.m22)
				+ FixedMath.multiply(matrix4a.m03, matrix4b.m32);
		int r03 = FixedMath.multiply(matrix4a.m00, matrix4b.m03)
				+ FixedMath.multiply(matrix4a.m01, matrix4b.m13)
				+ FixedMath.multiply(matrix4a.m02, matrix4b.m23)
				+ FixedMath.multiply(matrix4a.m03, matrix4b.m33);
		int r10 = FixedMath.multiply(matrix4a.m10, matrix4b.m00)
				+ FixedMath.multiply(matrix4a.m11, matrix4b.m10)
				+ FixedMath.multiply(matrix4a.m12, matrix4b.m20)
				+ FixedMath.multiply(matrix4a.m13, matrix4b.m30);
		int r11 = FixedMath.multiply(matrix4a.m10, matrix4b.m01)
				+ FixedMath.multiply(matrix4a.m11, matrix4b.m11)
				+ FixedMath.multiply(matrix4a.m12, matrix4b.m21)
				+ FixedMath.multiply(matrix4a.m13, matrix4b.m31);
		int r12 = FixedMath.multiply(matrix4a.m10, matrix4b.m02)
				+ FixedMath.multiply(matrix4a.m11, matrix4b.m12)
				+ FixedMath.multiply(matrix4a.m12, matrix4b.m22)
				+ FixedMath.multiply(matrix4a.m13, matrix4b.m32);
		int r13 = FixedMath.multiply(matrix4a.m10, matrix4b.m03)
				+ FixedMath.multiply(matrix4a.m11, matrix4b.m13)
				+ FixedMath.multiply(matrix4a.m12, matrix4b.m23)
				+ FixedMath.multiply(matrix4a.m13, matrix4b.m33);
		int r20 = FixedMath.multiply(matrix4a.m20, matrix4b.m00)
				+ FixedMath.multiply(matrix4a.m21, matrix4b.m10)
				+ FixedMath.multiply(matrix4a.m22, matrix4b.m20)
				+ FixedMath.multiply(matrix4a.m23, matrix4b.m30);
		int r21 = FixedMath.multiply(matrix4a.m20, matrix4b.m01)
				+ FixedMath.multiply(matrix4a.m21, matrix4b.m11)
				+ FixedMath.multiply(matrix4a.m22, matrix4b.m21)
				+ FixedMath.multiply(matrix4a.m23, matrix4b.m31);
		int r22 = FixedMath.multiply(matrix4a.m20, matrix4b.m02)
				+ FixedMath.multiply(matrix4a.m21, matrix4b.m12)
				+ FixedMath.multiply(matrix4a.m22, matrix4b.m22)
				+ FixedMath.multiply(matrix4a.m23, matrix4b.m32);
		int r23 = FixedMath.multiply(matrix4a.m20, matrix4b.m03)
				+ FixedMath.multiply(matrix4a.m21, matrix4b.m13)
				+ FixedMath.multiply(matrix4a.m22, matrix4b.m23)
				+ FixedMath.multiply(matrix4a.m23, matrix4b.m33);
		int r30 = FixedMath.multiply(matrix4a.m30, matrix4b.m00)
				+ FixedMath.multiply(matrix4a.m31, matrix4b.m10)
				+ FixedMath.multiply(matrix4a.m32, matrix4b.m20)
				+ FixedMath.multiply(matrix4a.m33, matrix4b.m30);
		int r31 = FixedMath.multiply(matrix4a.m30, matrix4b.m01)
				+ FixedMath.multiply(matrix4a.m31, matrix4b.m11)
				+ FixedMath.multiply(matrix4a.m32, matrix4b.m21)
				+ FixedMath.multiply(matrix4a.m33, matrix4b.m31);
		int r32 = FixedMath.multiply(matrix4a.m30, matrix4b.m02)
				+ FixedMath.multiply(matrix4a.m31, matrix4b.m12)
				+ FixedMath.multiply(matrix4a.m32, matrix4b.m22)
				+ FixedMath.multiply(matrix4a.m33, matrix4b.m32);
		int r33 = FixedMath.multiply(matrix4a.m30, matrix4b.m03)
				+ FixedMath.multiply(matrix4a.m31, matrix4b.m13)
				+ FixedMath.multiply(matrix4a.m32, matrix4b.m23)
				+ FixedMath.multiply(matrix4a.m33, matrix4b.m33);
		// Fields are written only after all sixteen results are computed from the inputs, so this
		// may be passed as a or b, as in m.multiply(m, other), and still get the full product.
		m00 = r00;
		m01 = r01;
		m02 = r02;
		m03 = r03;
		m10 = r10;
		m11 = r11;
		m12 = r12;
		m13 = r13;
		m20 = r20;
		m21 = r21;
		m22 = r22;
		m23 = r23;
		m30 = r30;
		m31 = r31;
		m32 = r32;
		m33 = r33;
	}

	/**
	 * Replaces this with this * T(x, y, z) by setting the translation column to M * (x, y, z, 1).
	 * Row 3 is not updated, so the result is exact only when m30, m31 and m32 are 0.
	 */
	public final void translate(int x, int y, int z) {
		int r03 = FixedMath.multiply(m00, x) + FixedMath.multiply(m01, y) + FixedMath.multiply(m02, z) + m03;
		int r13 = FixedMath.multiply(m10, x) + FixedMath.multiply(m11, y) + FixedMath.multiply(m12, z) + m13;
		int r23 = FixedMath.multiply(m20, x) + FixedMath.multiply(m21, y) + FixedMath.multiply(m22, z) + m23;
		m03 = r03;
		m13 = r13;
		m23 = r23;
	}

	// negates the second row; the arguments are not used
	public final void scaleRows(int x, int y, int z) {
		// The factors are 1.0 for rows 0 and 2 and -1.0 for row 1 in 16.16; row 3 is never
		// touched.
		m00 = FixedMath.multiply(m00, 65536);
		m01 = FixedMath.multiply(m01, 65536);
		m02 = FixedMath.multiply(m02, 65536);
		m03 = FixedMath.multiply(m03, 65536);
		m10 = FixedMath.multiply(m10, -65536);
		m11 = FixedMath.multiply(m11, -65536);
		m12 = FixedMath.multiply(m12, -65536);
		m13 = FixedMath.multiply(m13, -65536);
		m20 = FixedMath.multiply(m20, 65536);
		m21 = FixedMath.multiply(m21, 65536);
		m22 = FixedMath.multiply(m22, 65536);
		m23 = FixedMath.multiply(m23, 65536);
	}

	/**
	 * Right-multiplies by a diagonal scale: column 0 by x, column 1 by y, column 2 by z. For
	 * example, x = 131072 (2.0) doubles m00, m10 and m20. The translation column and row 3 stay.
	 */
	public final void scale(int x, int y, int z) {
		m00 = FixedMath.multiply(m00, x);
		m01 = FixedMath.multiply(m01, y);
		m02 = FixedMath.multiply(m02, z);
		m10 = FixedMath.multiply(m10, x);
		m11 = FixedMath.multiply(m11, y);
		m12 = FixedMath.multiply(m12, z);
		m20 = FixedMath.multiply(m20, x);
		m21 = FixedMath.multiply(m21, y);
		m22 = FixedMath.multiply(m22, z);
	}

	@Override
	public final boolean equals(Object object) {
		// A null or non-Matrix4 argument fails instanceof and gives false.
		Matrix4 matrix4 = object instanceof Matrix4 ? (Matrix4) object : null;
		return matrix4 != null
				&& m00 == matrix4.m00
				&& m01 == matrix4.m01
				&& m02 == matrix4.m02
				&& m03 == matrix4.m03
				&& m10 == matrix4.m10
				&& m11 == matrix4.m11
				&& m12 == matrix4.m12
				&& m13 == matrix4.m13
				&& m20 == matrix4.m20
				&& m21 == matrix4.m21
				&& m22 == matrix4.m22
				&& m23 == matrix4.m23
				&& m30 == matrix4.m30
				&& m31 == matrix4.m31
				&& m32 == matrix4.m32
				&& m33 == matrix4.m33;
	}

	@Override
	public final int hashCode() {
		// Each field is sign-extended to long, so v >> 32 is 0 or -1, and (int)(v ^ v >> 32) is
		// the field itself or its bitwise complement when negative; the hash is the XOR of these,
		// so the identity gives 65536 ^ 65536 ^ 65536 ^ 65536 = 0.
		long v0 = m00;
		long v1 = m01;
		long v2 = m02;
		long v3 = m03;
		long v4 = m10;
		long v5 = m11;
		long v6 = m12;
		long v7 = m13;
		long v8 = m20;
		long v9 = m21;
		long v10 = m22;
		long v11 = m23;
		long v12 = m30;
		long v13 = m31;
		long v14 = m32;
		long v15 = m33;
		return (int) (v0 ^ v0 >> 32) ^ (int) (v1 ^ v1 >> 32) ^ (int) (v2 ^ v2 >> 32)
				^ (int) (v3 ^ v3 >> 32) ^ (int) (v4 ^ v4 >> 32) ^ (int) (v5 ^ v5 >> 32)
				^ (int) (v6 ^ v6 >> 32) ^ (int) (v7 ^ v7 >> 32) ^ (int) (v8 ^ v8 >> 32)
				^ (int) (v9 ^ v9 >> 32) ^ (int) (v10 ^ v10 >> 32) ^ (int) (v11 ^ v11 >> 32)
				^ (int) (v12 ^ v12 >> 32) ^ (int) (v13 ^ v13 >> 32) ^ (int) (v14 ^ v14 >> 32)
				^ (int) (v15 ^ v15 >> 32);
	}
}
