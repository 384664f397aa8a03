/*
 * Holds constant data only: int fields between 0 and 62, and int arrays of 1 to 63 elements whose
 * entries each run in strictly ascending order. No method reads or changes any field. The int
 * fields are compile-time constants, so their values are copied into any class that reads them
 * when that class is compiled. The arrays are built once, when this class is initialized, and are
 * shared by reference.
 */
package app.resources;

/**
 * Attribute index constants for styleables.
 */
public final class Attributes {

  /**
   * Values are neither unique nor in declaration order, so no code may assume that a later field
   * holds a larger number or that one number maps back to one name.
   */
  public static final int ATTR_A = 5;
  /**
   * A changed number reaches other classes only once they are recompiled, since each of them keeps
   * the value it copied in.
   */
  public static final int ATTR_A0 = 2;
  public static final int ATTR_A1 = 4;
  /**
   * ATTR_A3 and ATTR_A4 both hold 6, so they cannot serve together as case labels in one switch,
   * which rejects a duplicate label at compile time.
   */
  public static final int ATTR_A3 = 6;
  /**
   * The fields ending in 4 climb by one per letter from here to ATTR_Z4, so ATTR_Z4 is 6 + 25 =
   * 31.
   */
  public static final int ATTR_A4 = 6;
  /**
   * ATTR_A5, ATTR_B5 and ATTR_C5 hold 60, 61 and 62, the largest values here; of the arrays below
   * only attrs_t4, with 63 elements, has a position that high.
   */
  public static final int ATTR_A5 = 60;
  public static final int ATTR_B = 6;
  public static final int ATTR_B0 = 3;
  public static final int ATTR_B1 = 5;
  /**
   * ATTR_B2, ATTR_C2 and ATTR_D2 run 0, 1, 2, but ATTR_H2 drops back to 0 and a new run climbs
   * from there by one per letter to ATTR_Z2 at 18.
   */
  public static final int ATTR_B2 = 0;
  public static final int ATTR_B3 = 7;
  public static final int ATTR_B4 = 7;
  public static final int ATTR_B5 = 61;
  public static final int ATTR_C = 7;
  public static final int ATTR_C0 = 4;
  public static final int ATTR_C1 = 6;
  public static final int ATTR_C2 = 1;
  public static final int ATTR_C4 = 8;
  public static final int ATTR_C5 = 62;
  public static final int ATTR_D = 8;
  public static final int ATTR_D0 = 5;
  public static final int ATTR_D1 = 7;
  public static final int ATTR_D2 = 2;
  /**
   * The fields ending in 3 rise by one per letter from ATTR_D3 at 0 to ATTR_Z3 at 22, twenty-two
   * letters later.
   */
  public static final int ATTR_D3 = 0;
  public static final int ATTR_D4 = 9;
  public static final int ATTR_E = 9;
  public static final int ATTR_E0 = 6;
  public static final int ATTR_E1 = 8;
  public static final int ATTR_E3 = 1;
  public static final int ATTR_E4 = 10;
  /**
   * ATTR_E5, ATTR_F5 and ATTR_G5 hold 0, 1 and 2, far from ATTR_A5 to ATTR_C5 at 60 to 62, so a
   * name's trailing digit does not bound its value.
   */
  public static final int ATTR_E5 = 0;
  public static final int ATTR_F = 10;
  public static final int ATTR_F1 = 9;
  public static final int ATTR_F2 = 0;
  public static final int ATTR_F3 = 2;
  public static final int ATTR_F4 = 11;
  public static final int ATTR_F5 = 1;
  public static final int ATTR_G = 11;
  public static final int ATTR_G0 = 0;
  public static final int ATTR_G1 = 10;
  public static final int ATTR_G3 = 3;
  public static final int ATTR_G4 = 12;
  public static final int ATTR_G5 = 2;
  public static final int ATTR_H0 = 1;
  public static final int ATTR_H1 = 11;
  public static final int ATTR_H2 = 0;
  public static final int ATTR_H3 = 4;
  public static final int ATTR_H4 = 13;
  public static final int ATTR_I = 0;
  public static final int ATTR_I1 = 12;
  public static final int ATTR_I2 = 1;
  public static final int ATTR_I3 = 5;
  public static final int ATTR_I4 = 14;
  public static final int ATTR_J = 1;
  public static final int ATTR_J0 = 0;
  public static final int ATTR_J1 = 13;
  public static final int ATTR_J2 = 2;
  public static final int ATTR_J3 = 6;
  public static final int ATTR_J4 = 15;
  public static final int ATTR_K = 2;
  public static final int ATTR_K0 = 1;
  public static final int ATTR_K1 = 14;
  public static final int ATTR_K2 = 3;
  public static final int ATTR_K3 = 7;
  public static final int ATTR_K4 = 16;
  public static final int ATTR_L = 3;
  public static final int ATTR_L0 = 2;
  public static final int ATTR_L1 = 15;
  public static final int ATTR_L2 = 4;
  public static final int ATTR_L3 = 8;
  public static final int ATTR_L4 = 17;
  public static final int ATTR_M = 4;
  public static final int ATTR_M1 = 16;
  public static final int ATTR_M2 = 5;
  public static final int ATTR_M3 = 9;
  public static final int ATTR_M4 = 18;
  public static final int ATTR_N = 5;
  public static final int ATTR_N0 = 0;
  /**
   * ATTR_N1 jumps from ATTR_M1's 16 to 19, the same value as ATTR_N4, and ATTR_O1 matches ATTR_O4
   * at 20; a lookup keyed by value cannot tell either pair apart.
   */
  public static final int ATTR_N1 = 19;
  public static final int ATTR_N2 = 6;
  public static final int ATTR_N3 = 10;
  public static final int ATTR_N4 = 19;
  public static final int ATTR_O = 6;
  public static final int ATTR_O0 = 1;
  public static final int ATTR_O1 = 20;
  public static final int ATTR_O2 = 7;
  public static final int ATTR_O3 = 11;
  public static final int ATTR_O4 = 20;
  public static final int ATTR_P = 7;
  public static final int ATTR_P2 = 8;
  public static final int ATTR_P3 = 12;
  public static final int ATTR_P4 = 21;
  public static final int ATTR_Q = 8;
  public static final int ATTR_Q0 = 0;
  /**
   * ATTR_Q1, ATTR_R1 and ATTR_S1 repeat ATTR_Q0, ATTR_R0 and ATTR_S0 at 0, 1 and 2.
   */
  public static final int ATTR_Q1 = 0;
  public static final int ATTR_Q2 = 9;
  public static final int ATTR_Q3 = 13;
  public static final int ATTR_Q4 = 22;
  public static final int ATTR_R = 9;
  public static final int ATTR_R0 = 1;
  public static final int ATTR_R1 = 1;
  public static final int ATTR_R2 = 10;
  public static final int ATTR_R3 = 14;
  public static final int ATTR_R4 = 23;
  public static final int ATTR_S = 10;
  public static final int ATTR_S0 = 2;
  public static final int ATTR_S1 = 2;
  public static final int ATTR_S2 = 11;
  public static final int ATTR_S3 = 15;
  public static final int ATTR_S4 = 24;
  public static final int ATTR_T = 11;
  public static final int ATTR_T0 = 3;
  public static final int ATTR_T2 = 12;
  public static final int ATTR_T3 = 16;
  public static final int ATTR_T4 = 25;
  public static final int ATTR_U = 12;
  public static final int ATTR_U0 = 4;
  public static final int ATTR_U1 = 1;
  public static final int ATTR_U2 = 13;
  public static final int ATTR_U3 = 17;
  public static final int ATTR_U4 = 26;
  public static final int ATTR_V = 13;
  public static final int ATTR_V0 = 5;
  public static final int ATTR_V1 = 2;
  public static final int ATTR_V2 = 14;
  public static final int ATTR_V3 = 18;
  public static final int ATTR_V4 = 27;
  public static final int ATTR_W = 14;
  public static final int ATTR_W0 = 6;
  public static final int ATTR_W1 = 3;
  public static final int ATTR_W2 = 15;
  public static final int ATTR_W3 = 19;
  public static final int ATTR_W4 = 28;
  public static final int ATTR_X = 15;
  public static final int ATTR_X0 = 7;
  public static final int ATTR_X1 = 4;
  public static final int ATTR_X2 = 16;
  public static final int ATTR_X3 = 20;
  public static final int ATTR_X4 = 29;
  public static final int ATTR_Y = 16;
  public static final int ATTR_Y0 = 8;
  public static final int ATTR_Y1 = 6;
  public static final int ATTR_Y2 = 17;
  public static final int ATTR_Y3 = 21;
  public static final int ATTR_Y4 = 30;
  public static final int ATTR_Z = 17;
  public static final int ATTR_Z0 = 9;
  public static final int ATTR_Z1 = 7;
  public static final int ATTR_Z2 = 18;
  public static final int ATTR_Z3 = 22;
  public static final int ATTR_Z4 = 31;
  /**
   * The lowercase attr_ fields are distinct from the uppercase ATTR_ ones, since Java names are
   * case-sensitive: attr_b holds 0 while ATTR_B holds 6.
   */
  public static final int attr_a0 = 18;
  public static final int attr_a1 = 10;
  public static final int attr_a2 = 8;
  public static final int attr_a3 = 19;
  public static final int attr_a4 = 23;
  /**
   * The fields ending in 5 rise by one from attr_a5 at 32 to attr_u5 at 52, jump to 55 at attr_v5,
   * and carry on through attr_z5 at 59 to ATTR_A5 at 60.
   */
  public static final int attr_a5 = 32;
  public static final int attr_b = 0;
  public static final int attr_b0 = 19;
  public static final int attr_b1 = 11;
  public static final int attr_b2 = 9;
  public static final int attr_b3 = 20;
  public static final int attr_b4 = 24;
  public static final int attr_b5 = 33;
  public static final int attr_c = 1;
  public static final int attr_c0 = 20;
  public static final int attr_c1 = 12;
  public static final int attr_c4 = 25;
  public static final int attr_c5 = 34;
  public static final int attr_d = 2;
  public static final int attr_d0 = 21;
  public static final int attr_d1 = 15;
  public static final int attr_d2 = 0;
  /**
   * attr_d2 and attr_d3 both hold 0, one of many zeros among the lowercase fields, so the value 0
   * on its own identifies no particular field.
   */
  public static final int attr_d3 = 0;
  public static final int attr_d5 = 35;
  public static final int attr_e = 3;
  public static final int attr_e0 = 22;
  public static final int attr_e1 = 16;
  public static final int attr_e2 = 1;
  public static final int attr_e4 = 0;
  public static final int attr_e5 = 36;
  public static final int attr_f = 4;
  public static final int attr_f0 = 23;
  public static final int attr_f2 = 2;
  public static final int attr_f3 = 0;
  public static final int attr_f4 = 1;
  public static final int attr_f5 = 37;
  public static final int attr_g = 5;
  public static final int attr_g0 = 24;
  public static final int attr_g1 = 0;
  public static final int attr_g2 = 3;
  public static final int attr_g4 = 2;
  public static final int attr_g5 = 38;
  public static final int attr_h = 6;
  public static final int attr_h0 = 25;
  public static final int attr_h2 = 4;
  public static final int attr_h3 = 0;
  public static final int attr_h4 = 3;
  public static final int attr_h5 = 39;
  public static final int attr_i = 7;
  public static final int attr_i0 = 26;
  public static final int attr_i1 = 0;
  public static final int attr_i2 = 5;
  public static final int attr_i4 = 4;
  public static final int attr_i5 = 40;
  public static final int attr_j0 = 27;
  public static final int attr_j1 = 1;
  public static final int attr_j2 = 6;
  public static final int attr_j3 = 0;
  public static final int attr_j4 = 5;
  public static final int attr_j5 = 41;
  public static final int attr_k = 0;
  public static final int attr_k0 = 28;
  public static final int attr_k2 = 7;
  public static final int attr_k3 = 1;
  public static final int attr_k4 = 6;
  public static final int attr_k5 = 42;
  public static final int attr_l = 1;
  public static final int attr_l0 = 29;
  public static final int attr_l1 = 0;
  public static final int attr_l2 = 8;
  public static final int attr_l3 = 2;
  public static final int attr_l4 = 7;
  public static final int attr_l5 = 43;
  public static final int attr_m0 = 30;
  public static final int attr_m1 = 1;
  public static final int attr_m2 = 9;
  public static final int attr_m3 = 3;
  public static final int attr_m4 = 8;
  public static final int attr_m5 = 44;
  public static final int attr_n = 0;
  public static final int attr_n0 = 31;
  public static final int attr_n1 = 2;
  public static final int attr_n3 = 4;
  public static final int attr_n4 = 9;
  public static final int attr_n5 = 45;
  public static final int attr_o = 1;
  public static final int attr_o0 = 32;
  public static final int attr_o2 = 0;
  public static final int attr_o3 = 5;
  public static final int attr_o4 = 10;
  public static final int attr_o5 = 46;
  public static final int attr_p = 2;
  public static final int attr_p0 = 33;
  public static final int attr_p1 = 0;
  public static final int attr_p2 = 1;
  public static final int attr_p3 = 6;
  /**
   * attr_o4 is 10 but attr_p4 is 12 and attr_q4 is 14, so the run that starts at attr_e4 with 0
   * stops rising by one per letter after attr_o4.
   */
  public static final int attr_p4 = 12;
  public static final int attr_p5 = 47;
  public static final int attr_q = 3;
  public static final int attr_q0 = 34;
  public static final int attr_q1 = 1;
  public static final int attr_q3 = 7;
  public static final int attr_q4 = 14;
  public static final int attr_q5 = 48;
  public static final int attr_r = 4;
  public static final int attr_r0 = 35;
  public static final int attr_r1 = 2;
  public static final int attr_r2 = 0;
  public static final int attr_r3 = 8;
  public static final int attr_r5 = 49;
  public static final int attr_s = 5;
  public static final int attr_s0 = 36;
  public static final int attr_s1 = 3;
  public static final int attr_s2 = 1;
  public static final int attr_s3 = 9;
  public static final int attr_s4 = 0;
  public static final int attr_s5 = 50;
  public static final int attr_t = 6;
  public static final int attr_t0 = 37;
  public static final int attr_t5 = 51;
  /**
   * attr_t0 is 37 and attr_u0 is 39, so the lowercase run ending in 0, which starts at attr_a0
   * with 18, steps over 38 here and stops at attr_w0 with 41.
   */
  public static final int attr_u0 = 39;
  public static final int attr_u1 = 0;
  /**
   * attr_u1 through attr_u4 all hold 0, and attr_v2 through attr_v4 all hold 1, so four names here
   * resolve to the same int.
   */
  public static final int attr_u2 = 0;
  public static final int attr_u3 = 0;
  public static final int attr_u4 = 0;
  public static final int attr_u5 = 52;
  public static final int attr_v = 0;
  public static final int attr_v0 = 40;
  public static final int attr_v2 = 1;
  public static final int attr_v3 = 1;
  public static final int attr_v4 = 1;
  public static final int attr_v5 = 55;
  public static final int attr_w = 1;
  public static final int attr_w0 = 41;
  public static final int attr_w1 = 0;
  /**
   * From attr_u to attr_z the fields ending in 3 and in 4 match in pairs, starting at 0 and rising
   * by one per letter to 5 at attr_z3 and attr_z4.
   */
  public static final int attr_w3 = 2;
  public static final int attr_w4 = 2;
  public static final int attr_w5 = 56;
  public static final int attr_x = 2;
  public static final int attr_x1 = 1;
  public static final int attr_x2 = 0;
  public static final int attr_x3 = 3;
  public static final int attr_x4 = 3;
  public static final int attr_x5 = 57;
  public static final int attr_y = 3;
  public static final int attr_y0 = 0;
  public static final int attr_y1 = 2;
  public static final int attr_y2 = 1;
  public static final int attr_y3 = 4;
  public static final int attr_y4 = 4;
  public static final int attr_y5 = 58;
  public static final int attr_z = 4;
  public static final int attr_z0 = 1;
  public static final int attr_z1 = 3;
  public static final int attr_z2 = 2;
  public static final int attr_z3 = 5;
  public static final int attr_z4 = 5;
  public static final int attr_z5 = 59;
  /**
   * The final modifier makes only the array reference constant, not its elements, so a write to
   * any element by any code is seen by every later reader of the shared array. attrs_a has 8
   * elements, so valid positions run from 0 to 7, and reading beyond that throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrs_a = { 0x010100d4, 0x0101048f, 0x01010540, 0x7f040146, 0x7f04015e, 0x7f040245, 0x7f040246, 0x7f0403a3 };
  /**
   * Unlike the inlined int constants, reading an array field triggers initialization of this
   * class, which builds every array declared here in one pass.
   */
  public static final int[] attrs_j = { 0x7f040243, 0x7f040244 };
  public static final int[] attrs_m = { 0x7f040042, 0x7f04004d, 0x7f04004f, 0x7f0401c9, 0x7f04028d, 0x7f0402b3, 0x7f04043f };
  public static final int[] attrs_u = { 0x01010440, 0x7f04004b, 0x7f040058, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f04005c, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f0401a8, 0x7f040374, 0x7f040377 };
  /**
   * attrs_H has 42 elements, positions 0 to 41, making it the second longest array after attrs_t4.
   */
  public static final int[] attrs_H = { 0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f040093, 0x7f040094, 0x7f040097, 0x7f040098, 0x7f04009a, 0x7f04009b, 0x7f04009c, 0x7f04009e, 0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4, 0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ad, 0x7f0400b7, 0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f040153, 0x7f0401c0, 0x7f0401cc, 0x7f0401d1, 0x7f04030a, 0x7f040374, 0x7f040377, 0x7f04037e, 0x7f0403f6, 0x7f0403fb };
  public static final int[] attrs_x0 = { 0x7f040092, 0x7f0400a5, 0x7f0400a6, 0x7f0400a7, 0x7f040372, 0x7f040385, 0x7f040387 };
  public static final int[] attrs_F0 = { 0x7f0400b3, 0x7f0400b6 };
  public static final int[] attrs_I0 = { 0x7f0400b4, 0x7f040285, 0x7f040373 };
  public static final int[] attrs_M0 = { 0x7f040056, 0x7f040057 };
  /**
   * attrs_P0 has 17 elements, positions 0 to 16.
   */
  public static final int[] attrs_P0 = { 0x0101000e, 0x7f04004b, 0x7f04004c, 0x7f040066, 0x7f040146, 0x7f040153, 0x7f04016e, 0x7f04016f, 0x7f0401c0, 0x7f0401ca, 0x7f04028f, 0x7f0402f2, 0x7f04030a, 0x7f040374, 0x7f040377, 0x7f04037e, 0x7f04043b };
  /**
   * attrs_f1 holds a single element, so 0 is its only valid position; attrs_t1, attrs_E2,
   * attrs_c3, attrs_e3, attrs_g3 and attrs_r4 are also one element long.
   */
  public static final int[] attrs_f1 = { 0x7f040056 };
  public static final int[] attrs_h1 = { 0x7f0401f5, 0x7f04024a };
  public static final int[] attrs_k1 = { 0x01010109, 0x01010200, 0x7f0401a2 };
  public static final int[] attrs_o1 = { 0x7f040044, 0x7f040045, 0x7f040046, 0x7f040047 };
  public static final int[] attrs_t1 = { 0x01010220 };
  /**
   * attrs_v1 has 21 elements, positions 0 to 20.
   */
  public static final int[] attrs_v1 = { 0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f04004b, 0x7f04004c, 0x7f0400fc, 0x7f040146, 0x7f0401cb, 0x7f0401cd, 0x7f0401ce, 0x7f0401cf, 0x7f0401d2, 0x7f0401d3, 0x7f04030a, 0x7f040374, 0x7f040377, 0x7f0403a5, 0x7f0403a6 };
  public static final int[] attrs_P1 = { 0x7f040091, 0x7f040372, 0x7f040387 };
  public static final int[] attrs_T1 = { 0x0101020d, 0x7f040114, 0x7f040115, 0x7f040116, 0x7f040117, 0x7f0402b2, 0x7f0402fc, 0x7f04045b, 0x7f04045c, 0x7f04045d };
  public static final int[] attrs_c2 = { 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f0401e5, 0x7f0401ee, 0x7f0401ef, 0x7f0401f6, 0x7f0401f7, 0x7f0401fb };
  public static final int[] attrs_n2 = { 0x7f040083, 0x7f04043c };
  /**
   * attrs_q2 has the same two values as attrs_n2 but is a separate array object, so writing to one
   * leaves the other unchanged and == between them is false.
   */
  public static final int[] attrs_q2 = { 0x7f040083, 0x7f04043c };
  /**
   * The two values in attrs_t2 also appear in attrs_u, attrs_H, attrs_P0, attrs_v1, attrs_G2 and
   * attrs_t4; each array keeps its own copy.
   */
  public static final int[] attrs_t2 = { 0x7f040374, 0x7f040377 };
  public static final int[] attrs_w2 = { 0x010104b6, 0x0101057f, 0x7f040248 };
  /**
   * attrs_A2 differs from attrs_w2 only in its first element.
   */
  public static final int[] attrs_A2 = { 0x01010034, 0x0101057f, 0x7f040248 };
  public static final int[] attrs_E2 = { 0x7f0402ad };
  /**
   * attrs_G2 has 23 elements, positions 0 to 22.
   */
  public static final int[] attrs_G2 = { 0x010100d4, 0x010100dd, 0x0101011f, 0x7f040146, 0x7f0401b9, 0x7f0401e4, 0x7f0401e6, 0x7f0401e8, 0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f8, 0x7f0401fb, 0x7f040294, 0x7f040374, 0x7f040377 };
  public static final int[] attrs_c3 = { 0x7f040285 };
  public static final int[] attrs_e3 = { 0x7f0401df };
  public static final int[] attrs_g3 = { 0x7f04005d };
  public static final int[] attrs_i3 = { 0x7f0400f7, 0x7f0400f8, 0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 0x7f0400fd, 0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040101 };
  public static final int[] attrs_t3 = { 0x0101011f, 0x7f040020, 0x7f040033, 0x7f040048, 0x7f04004b, 0x7f04004c, 0x7f040146, 0x7f04028b };
  /**
   * attrs_C3 has 26 elements, positions 0 to 25.
   */
  public static final int[] attrs_C3 = { 0x7f0403bc, 0x7f0403bd, 0x7f0403be, 0x7f0403bf, 0x7f0403c0, 0x7f0403c1, 0x7f0403c2, 0x7f0403c3, 0x7f0403c4, 0x7f0403c5, 0x7f0403c6, 0x7f0403c7, 0x7f0403c8, 0x7f0403c9, 0x7f0403ca, 0x7f0403cb, 0x7f0403cc, 0x7f0403cd, 0x7f0403ce, 0x7f0403cf, 0x7f0403d0, 0x7f0403d1, 0x7f0403d2, 0x7f0403d4, 0x7f0403d5, 0x7f0403d6 };
  /**
   * attrs_d4 has 16 elements, positions 0 to 15.
   */
  public static final int[] attrs_d4 = { 0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040192, 0x7f04019a, 0x7f0403dc, 0x7f0403f9 };
  public static final int[] attrs_r4 = { 0x7f0403f7 };
  /**
   * attrs_t4 is the longest array, 63 elements with positions 0 to 62, so ATTR_C5 at 62 is exactly
   * its last valid position.
   */
  public static final int[] attrs_t4 = { 0x0101000e, 0x0101009a, 0x01010150, 0x7f04006c, 0x7f04006d, 0x7f04006e, 0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040072, 0x7f040073, 0x7f040074, 0x7f040075, 0x7f040076, 0x7f040102, 0x7f040103, 0x7f040104, 0x7f040105, 0x7f040106, 0x7f040107, 0x7f04014b, 0x7f04014c, 0x7f04014d, 0x7f04014e, 0x7f04014f, 0x7f040150, 0x7f040156, 0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b, 0x7f04015c, 0x7f04015f, 0x7f0401bb, 0x7f0401bc, 0x7f0401bd, 0x7f0401be, 0x7f0401c3, 0x7f0401c4, 0x7f0401c5, 0x7f0401c6, 0x7f0402cb, 0x7f0402cc, 0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f040374, 0x7f040377, 0x7f040397, 0x7f040398, 0x7f040399, 0x7f04039a, 0x7f04039b, 0x7f0403ad, 0x7f0403ae, 0x7f0403af };
  /**
   * attrs_D5 has 3 elements, positions 0 to 2.
   */
  public static final int[] attrs_D5 = { 0x01010034, 0x7f040151, 0x7f040152 };
}
