/*
 * Declares named integer values and named integer tables for other code to read, and has no
 * methods or logic of its own. The ID_ fields are single compile-time constants, and their values
 * repeat freely across names, so a value alone never tells which name produced it. The ATTRS_
 * fields are arrays built once, when the class is first initialized, and every reader then shares
 * that same array object. Several tables hold overlapping or even identical contents yet remain
 * separate objects.
 */
package app.resources;

/**
 * Declared final, so no subclass can exist. Every member is static, so callers reach the fields
 * through the class name, for example ResourceIds.ID_A0, and there is no instance state to set up
 * and no order of calls to respect.
 */
public final class ResourceIds {
    /**
     * Each ID_ field set to a literal is a compile-time constant, so javac copies the number into
     * every class that reads it instead of looking it up at run time. A changed value here
     * therefore reaches those readers only once they are recompiled too, and reading an ID_ field
     * does not by itself initialize this class. Among names ending in 0, ID_A0 through ID_P0 rise
     * by one per letter, from 22 up to 37.
     */
    public static final int ID_A0 = 22;
    /**
     * Names ending in 1 form one unbroken run read from ID_k1 to ID_z1 and on into ID_A1: k1 is 0,
     * z1 is 15, this field is 16 and ID_G1 reaches 22. Other 1-suffixed names start their own
     * small runs at 0, such as ID_I1 and ID_J1 or ID_X1 and ID_Y1. ID_a1 is 6, the same as ID_q1.
     */
    public static final int ID_A1 = 16;
    /**
     * Continues the run that ID_x5, ID_y5 and ID_z5 begin at 0, 1 and 2: this field is 3, and
     * ID_B5 through ID_G5 go on up to 9. ID_L5 to ID_S5 count from 0 to 7 separately, so the value
     * 3 is also held by ID_O5.
     */
    public static final int ID_A5 = 3;
    /**
     * Part of one run of 33 values: ID_t6 through ID_z6 take 0 to 6, this field takes 7, and each
     * capital letter up to ID_Z6 adds one, ending at 32. A second run, ID_d6 to ID_p6, also starts
     * at 0, so 7 is shared with ID_k6. ID_r6 stands alone at 0.
     */
    public static final int ID_A6 = 7;
    /**
     * Follows ID_a7 through ID_z7, which count up from 33 to 60 with no name holding 55 or 56,
     * since ID_v7 is 54 and ID_w7 is 57. This field is 61, and ID_D7 closes the run at 64. ID_F7,
     * ID_G7 and ID_H7 begin again at 0.
     */
    public static final int ID_A7 = 61;
    public static final int ID_B0 = 23;
    public static final int ID_B1 = 17;
    /**
     * This field and the next both hold 0, and ID_C3 and ID_C4 likewise both hold 1. Java rejects
     * duplicate case labels, so a switch over an int cannot list ID_B3 and ID_B4 as separate
     * cases, and an equality test cannot tell the two apart.
     */
    public static final int ID_B3 = 0;
    public static final int ID_B4 = 0;
    public static final int ID_B5 = 4;
    public static final int ID_B6 = 8;
    public static final int ID_B7 = 62;
    public static final int ID_C0 = 24;
    public static final int ID_C1 = 18;
    public static final int ID_C2 = 0;
    public static final int ID_C3 = 1;
    public static final int ID_C4 = 1;
    public static final int ID_C5 = 5;
    public static final int ID_C6 = 9;
    public static final int ID_C7 = 63;
    public static final int ID_D0 = 25;
    public static final int ID_D1 = 19;
    public static final int ID_D4 = 2;
    public static final int ID_D5 = 6;
    public static final int ID_D6 = 10;
    public static final int ID_D7 = 64;
    public static final int ID_E0 = 26;
    public static final int ID_E1 = 20;
    /**
     * Starts the longest 2-suffixed run: ID_E2 through ID_U2 climb by one from 0 to 16. ID_E2 and
     * ID_C2 are both 0, and so is ID_E3 on the line above.
     */
    public static final int ID_E2 = 0;
    public static final int ID_E3 = 0;
    public static final int ID_E4 = 3;
    public static final int ID_E5 = 7;
    public static final int ID_E6 = 11;
    public static final int ID_F0 = 27;
    public static final int ID_F1 = 21;
    public static final int ID_F2 = 1;
    public static final int ID_F3 = 1;
    public static final int ID_F4 = 4;
    public static final int ID_F5 = 8;
    public static final int ID_F6 = 12;
    /**
     * Starts a fresh run of 7-suffixed names, 0 to 2 through ID_H7, with values unrelated to ID_A7
     * through ID_D7 just above. ID_F7 therefore compares equal to ID_B3, ID_C2 and every other
     * field set to 0.
     */
    public static final int ID_F7 = 0;
    public static final int ID_G0 = 28;
    public static final int ID_G1 = 22;
    public static final int ID_G2 = 2;
    public static final int ID_G4 = 5;
    public static final int ID_G5 = 9;
    public static final int ID_G6 = 13;
    public static final int ID_G7 = 1;
    /**
     * Names with no digit suffix fall into four runs, each starting at 0: ID_H and ID_I, ID_K to
     * ID_Z (0 to 15), ID_l to ID_s (0 to 7) and ID_v to ID_x (0 to 2).
     */
    public static final int ID_H = 0;
    public static final int ID_H0 = 29;
    public static final int ID_H2 = 3;
    public static final int ID_H3 = 0;
    public static final int ID_H4 = 6;
    public static final int ID_H6 = 14;
    public static final int ID_H7 = 2;
    public static final int ID_I = 1;
    public static final int ID_I0 = 30;
    public static final int ID_I1 = 0;
    public static final int ID_I2 = 4;
    public static final int ID_I3 = 1;
    public static final int ID_I4 = 7;
    public static final int ID_I6 = 15;
    public static final int ID_J0 = 31;
    public static final int ID_J1 = 1;
    public static final int ID_J2 = 5;
    public static final int ID_J3 = 2;
    public static final int ID_J4 = 8;
    public static final int ID_J6 = 16;
    /**
     * From here each capital letter adds one, so a name's value is its distance from K. For
     * example, T is nine letters past K and ID_T is 9, and ID_Z ends the run at 15.
     */
    public static final int ID_K = 0;
    public static final int ID_K0 = 32;
    public static final int ID_K2 = 6;
    public static final int ID_K4 = 9;
    public static final int ID_K6 = 17;
    public static final int ID_L = 1;
    public static final int ID_L0 = 33;
    public static final int ID_L2 = 7;
    public static final int ID_L3 = 0;
    public static final int ID_L4 = 10;
    /**
     * Opens the run ID_L5 to ID_S5, 0 to 7, which overlaps in value with ID_x5 to ID_G5 (0 to 9).
     * For instance, ID_Q5 and ID_C5 are both 5.
     */
    public static final int ID_L5 = 0;
    public static final int ID_L6 = 18;
    public static final int ID_M = 2;
    public static final int ID_M0 = 34;
    public static final int ID_M2 = 8;
    public static final int ID_M3 = 1;
    public static final int ID_M4 = 11;
    public static final int ID_M5 = 1;
    public static final int ID_M6 = 19;
    public static final int ID_N = 3;
    public static final int ID_N0 = 35;
    public static final int ID_N2 = 9;
    public static final int ID_N3 = 2;
    public static final int ID_N4 = 12;
    public static final int ID_N5 = 2;
    public static final int ID_N6 = 20;
    public static final int ID_O = 4;
    public static final int ID_O0 = 36;
    public static final int ID_O2 = 10;
    public static final int ID_O4 = 13;
    public static final int ID_O5 = 3;
    public static final int ID_O6 = 21;
    public static final int ID_P = 5;
    public static final int ID_P0 = 37;
    public static final int ID_P2 = 11;
    public static final int ID_P3 = 0;
    public static final int ID_P4 = 14;
    public static final int ID_P5 = 4;
    public static final int ID_P6 = 22;
    public static final int ID_Q = 6;
    /**
     * Breaks the step of one in the capital 0-suffixed run: ID_P0 is 37 and this field is 39, so
     * no 0-suffixed name anywhere in the class holds 38. ID_R0 and ID_S0 carry on at 40 and 41.
     */
    public static final int ID_Q0 = 39;
    public static final int ID_Q2 = 12;
    public static final int ID_Q3 = 1;
    public static final int ID_Q4 = 15;
    public static final int ID_Q5 = 5;
    public static final int ID_Q6 = 23;
    public static final int ID_R = 7;
    public static final int ID_R0 = 40;
    public static final int ID_R2 = 13;
    public static final int ID_R4 = 16;
    public static final int ID_R5 = 6;
    public static final int ID_R6 = 24;
    public static final int ID_S = 8;
    public static final int ID_S0 = 41;
    public static final int ID_S2 = 14;
    public static final int ID_S3 = 0;
    public static final int ID_S4 = 17;
    public static final int ID_S5 = 7;
    public static final int ID_S6 = 25;
    public static final int ID_T = 9;
    public static final int ID_T2 = 15;
    public static final int ID_T3 = 1;
    public static final int ID_T4 = 18;
    public static final int ID_T6 = 26;
    public static final int ID_U = 10;
    /**
     * Begins the short run ID_U0 to ID_Z0, 0 to 5, whose values match the start of the ID_f0 run.
     * ID_U0 and ID_f0 are both 0, and ID_X0 and ID_h0 are both 3.
     */
    public static final int ID_U0 = 0;
    public static final int ID_U2 = 16;
    public static final int ID_U3 = 2;
    public static final int ID_U4 = 19;
    public static final int ID_U6 = 27;
    public static final int ID_V = 11;
    public static final int ID_V0 = 1;
    /**
     * Jumps from 16 at ID_U2 to 19, with ID_W2 following at 20. No 2-suffixed name in the class
     * holds 17 or 18, because every other one of them is 2 or less.
     */
    public static final int ID_V2 = 19;
    public static final int ID_V4 = 20;
    public static final int ID_V6 = 28;
    public static final int ID_W = 12;
    public static final int ID_W0 = 2;
    public static final int ID_W2 = 20;
    public static final int ID_W4 = 21;
    public static final int ID_W6 = 29;
    public static final int ID_X = 13;
    public static final int ID_X0 = 3;
    public static final int ID_X1 = 0;
    public static final int ID_X4 = 22;
    public static final int ID_X6 = 30;
    public static final int ID_Y = 14;
    public static final int ID_Y0 = 4;
    public static final int ID_Y1 = 1;
    public static final int ID_Y2 = 0;
    public static final int ID_Y4 = 23;
    public static final int ID_Y6 = 31;
    public static final int ID_Z = 15;
    public static final int ID_Z0 = 5;
    public static final int ID_Z2 = 1;
    public static final int ID_Z4 = 24;
    public static final int ID_Z6 = 32;
    /**
     * Holds 16, the same as ID_u0, and ID_b0 holds 17, the same as ID_v0. Their values pick up
     * nowhere near the ID_U0 to ID_Z0 run, which stops at 5.
     */
    public static final int ID_a0 = 16;
    public static final int ID_a1 = 6;
    public static final int ID_a3 = 2;
    /**
     * Starts the run ID_a5 to ID_g5, which reads 25 and 26 and then 29 to 33. The values 27 and 28
     * are skipped between ID_b5 and ID_c5.
     */
    public static final int ID_a5 = 25;
    public static final int ID_a7 = 33;
    public static final int ID_b0 = 17;
    public static final int ID_b2 = 0;
    public static final int ID_b5 = 26;
    public static final int ID_b7 = 34;
    public static final int ID_c3 = 1;
    public static final int ID_c5 = 29;
    public static final int ID_c7 = 35;
    public static final int ID_d1 = 0;
    public static final int ID_d2 = 0;
    public static final int ID_d3 = 2;
    public static final int ID_d5 = 30;
    public static final int ID_d6 = 0;
    public static final int ID_d7 = 36;
    public static final int ID_e1 = 1;
    public static final int ID_e2 = 1;
    public static final int ID_e3 = 3;
    public static final int ID_e5 = 31;
    public static final int ID_e6 = 1;
    public static final int ID_e7 = 37;
    /**
     * Starts the lower-case 0-suffixed run, which climbs by one to ID_z0 at 21 except at ID_h0.
     * ID_g0 is 1 and ID_h0 is 3, so no name in this run holds 2, while ID_W0 outside it does.
     * ID_A0 at 22 follows straight on from ID_z0.
     */
    public static final int ID_f0 = 0;
    public static final int ID_f3 = 4;
    public static final int ID_f4 = 0;
    public static final int ID_f5 = 32;
    public static final int ID_f6 = 2;
    public static final int ID_f7 = 38;
    public static final int ID_g0 = 1;
    public static final int ID_g1 = 0;
    /**
     * The lower-case 3-suffixed names ID_c3 to ID_j3 rise by one from 1 to 9, except here: ID_f3
     * is 4 and this field is 6, so the run skips 5. ID_q3 in the later ID_l3 to ID_u3 run does
     * hold 5.
     */
    public static final int ID_g3 = 6;
    public static final int ID_g4 = 1;
    public static final int ID_g5 = 33;
    public static final int ID_g6 = 3;
    public static final int ID_g7 = 39;
    public static final int ID_h0 = 3;
    public static final int ID_h1 = 1;
    public static final int ID_h3 = 7;
    public static final int ID_h4 = 2;
    public static final int ID_h6 = 4;
    public static final int ID_h7 = 40;
    public static final int ID_i0 = 4;
    public static final int ID_i1 = 2;
    /**
     * ID_i2, ID_j2 and ID_k2 count from 0 to 2. The other lower-case 2-suffixed names each restart
     * at 0 too, so ID_b2, ID_d2 and ID_i2 all hold 0.
     */
    public static final int ID_i2 = 0;
    public static final int ID_i3 = 8;
    public static final int ID_i4 = 3;
    public static final int ID_i6 = 5;
    public static final int ID_i7 = 41;
    public static final int ID_j0 = 5;
    public static final int ID_j2 = 1;
    public static final int ID_j3 = 9;
    public static final int ID_j4 = 4;
    public static final int ID_j6 = 6;
    public static final int ID_j7 = 42;
    public static final int ID_k0 = 6;
    /**
     * Start of the run that carries on through ID_z1 and into ID_A1 to ID_G1. A name's value
     * equals its letter's distance from k, so ID_p1, five letters on, is 5.
     */
    public static final int ID_k1 = 0;
    public static final int ID_k2 = 2;
    public static final int ID_k6 = 7;
    public static final int ID_k7 = 43;
    /**
     * The lower-case unsuffixed runs restart at 0 on their own, so they collide with capital ones.
     * For example, ID_s and ID_R are both 7, and ID_x and ID_M are both 2.
     */
    public static final int ID_l = 0;
    public static final int ID_l0 = 7;
    public static final int ID_l1 = 1;
    public static final int ID_l3 = 0;
    /**
     * Opens ID_l4 to ID_y4 at 0 to 13. This count is separate from ID_f4 to ID_j4 (0 to 4) and
     * from the capital run ID_B4 to ID_Z4 (0 to 24), so ID_n4, ID_h4 and ID_D4 all hold 2.
     */
    public static final int ID_l4 = 0;
    public static final int ID_l6 = 8;
    public static final int ID_l7 = 44;
    public static final int ID_m = 1;
    public static final int ID_m0 = 8;
    public static final int ID_m1 = 2;
    public static final int ID_m3 = 1;
    public static final int ID_m4 = 1;
    public static final int ID_m6 = 9;
    public static final int ID_m7 = 45;
    public static final int ID_n = 2;
    public static final int ID_n0 = 9;
    public static final int ID_n1 = 3;
    public static final int ID_n3 = 2;
    public static final int ID_n4 = 2;
    public static final int ID_n5 = 0;
    public static final int ID_n6 = 10;
    public static final int ID_n7 = 46;
    public static final int ID_o = 3;
    public static final int ID_o0 = 10;
    public static final int ID_o1 = 4;
    public static final int ID_o3 = 3;
    public static final int ID_o4 = 3;
    /**
     * The lower-case 6-suffixed names step by one from ID_d6 at 0 to ID_n6 at 10, then skip: this
     * field is 12 and ID_p6 is 14. Within that run, no name takes 11 or 13.
     */
    public static final int ID_o6 = 12;
    public static final int ID_o7 = 47;
    public static final int ID_p = 4;
    public static final int ID_p0 = 11;
    public static final int ID_p1 = 5;
    public static final int ID_p3 = 4;
    public static final int ID_p4 = 4;
    public static final int ID_p6 = 14;
    public static final int ID_p7 = 48;
    public static final int ID_q = 5;
    public static final int ID_q0 = 12;
    public static final int ID_q1 = 6;
    public static final int ID_q3 = 5;
    public static final int ID_q4 = 5;
    public static final int ID_q7 = 49;
    public static final int ID_r = 6;
    public static final int ID_r0 = 13;
    public static final int ID_r1 = 7;
    public static final int ID_r3 = 6;
    public static final int ID_r4 = 6;
    public static final int ID_r6 = 0;
    public static final int ID_r7 = 50;
    public static final int ID_s = 7;
    public static final int ID_s0 = 14;
    public static final int ID_s1 = 8;
    public static final int ID_s3 = 7;
    public static final int ID_s4 = 7;
    public static final int ID_s5 = 0;
    public static final int ID_s7 = 51;
    public static final int ID_t0 = 15;
    public static final int ID_t1 = 9;
    public static final int ID_t3 = 8;
    public static final int ID_t4 = 8;
    public static final int ID_t6 = 0;
    public static final int ID_t7 = 52;
    public static final int ID_u0 = 16;
    public static final int ID_u1 = 10;
    public static final int ID_u3 = 9;
    public static final int ID_u4 = 9;
    public static final int ID_u5 = 0;
    public static final int ID_u6 = 1;
    public static final int ID_u7 = 53;
    public static final int ID_v = 0;
    public static final int ID_v0 = 17;
    public static final int ID_v1 = 11;
    public static final int ID_v4 = 10;
    public static final int ID_v6 = 2;
    public static final int ID_v7 = 54;
    public static final int ID_w = 1;
    public static final int ID_w0 = 18;
    public static final int ID_w1 = 12;
    public static final int ID_w4 = 11;
    public static final int ID_w6 = 3;
    /**
     * Because 55 and 56 are skipped just before this field, a value's offset from ID_a7 stops
     * matching its letter distance from a. Here w is 22 letters after a, but 57 is 24 above
     * ID_a7's 33.
     */
    public static final int ID_w7 = 57;
    public static final int ID_x = 2;
    public static final int ID_x0 = 19;
    public static final int ID_x1 = 13;
    public static final int ID_x3 = 0;
    public static final int ID_x4 = 12;
    public static final int ID_x5 = 0;
    public static final int ID_x6 = 4;
    public static final int ID_x7 = 58;
    public static final int ID_y0 = 20;
    public static final int ID_y1 = 14;
    public static final int ID_y3 = 1;
    public static final int ID_y4 = 13;
    public static final int ID_y5 = 1;
    public static final int ID_y6 = 5;
    public static final int ID_y7 = 59;
    public static final int ID_z0 = 21;
    public static final int ID_z1 = 15;
    public static final int ID_z5 = 2;
    public static final int ID_z6 = 6;
    public static final int ID_z7 = 60;
    /**
     * Unlike the ID_ fields, the ATTRS_ arrays are not compile-time constants. Each is created in
     * declaration order when ResourceIds is first initialized, and reading any of them triggers
     * that initialization. final fixes only which array the field refers to; the elements stay
     * writable, and because every reader shares the one array, a write is seen by all. This table
     * holds 29 ascending values, so its valid indexes run from 0 to 28.
     */
    public static final int[] ATTRS_a = {2130968649, 2130968656, 2130968657, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968935, 2130968964, 2130968965, 2130968998, 2130969112, 2130969119, 2130969125, 2130969126, 2130969130, 2130969150, 2130969173, 2130969296, 2130969429, 2130969488, 2130969507, 2130969508, 2130969629, 2130969633, 2130969767, 2130969780};
    /**
     * A one-element table, so index 0 is its only valid position. Its value 16842931 also opens
     * ATTRS_R1, ATTRS_w2 and ATTRS_A4, but each of those arrays is a separate object.
     */
    public static final int[] ATTRS_b = {16842931};
    public static final int[] ATTRS_c = {16843071};
    /**
     * Has length 0, so a loop over it runs no iterations, and reading index 0 or any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_d = new int[0];
    /**
     * Five of its six values also appear in ATTRS_a, in the same relative order, but 2130968796
     * does not. Neither table is therefore a prefix or subset of the other.
     */
    public static final int[] ATTRS_e = {2130968649, 2130968656, 2130968796, 2130969112, 2130969633, 2130969780};
    public static final int[] ATTRS_f = {2130969026, 2130969156};
    public static final int[] ATTRS_g = {16842994, 2130968710, 2130968711, 2130969285, 2130969286, 2130969424, 2130969578, 2130969580};
    /**
     * Holds the same six values in the same order as ATTRS_V5, but the two are distinct arrays.
     * Arrays.equals on them returns true while == returns false, and changing an element of one
     * leaves the other as it was.
     */
    public static final int[] ATTRS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_i = {16842960, 16843161};
    /**
     * Starts with 16843161, which is the whole of ATTRS_W5 and the second value of ATTRS_i. The
     * shared number does not link these arrays, since each is built separately.
     */
    public static final int[] ATTRS_j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] ATTRS_k = {16842964, 16843919, 16844096, 2130968998, 2130969027, 2130969275, 2130969276, 2130969619};
    public static final int[] ATTRS_t = {2130969613, 2130969614, 2130969616, 2130969617};
    public static final int[] ATTRS_u = {2130969271, 2130969272, 2130969273};
    public static final int[] ATTRS_y = {16843033, 2130969603, 2130969765, 2130969766};
    public static final int[] ATTRS_z = {16843074, 2130969761, 2130969762, 2130969763};
    public static final int[] ATTRS_A = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 ascending values, with one smaller value first and the rest from the larger range.
     * Arrays.binarySearch needs exactly this ascending order, so a value added here out of order
     * would make such a search miss entries.
     */
    public static final int[] ATTRS_B = {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968977, 2130968978, 2130968979, 2130968980, 2130968982, 2130968983, 2130968984, 2130968985, 2130969002, 2130969058, 2130969089, 2130969098, 2130969200, 2130969278, 2130969682, 2130969737};
    /**
     * The longest tables, this one and ATTRS_M1, ATTRS_N1 and ATTRS_P1, all ascend from start to
     * end. Each begins with the smaller values and moves on to the larger ones, with long
     * consecutive stretches such as 2130968579 to 2130968591 here.
     */
    public static final int[] ATTRS_C = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968616, 2130968619, 2130968620, 2130968621, 2130968622, 2130968642, 2130968685, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968713, 2130968714, 2130968740, 2130968749, 2130968809, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815, 2130968816, 2130968833, 2130968835, 2130968846, 2130968874, 2130968955, 2130968960, 2130968961, 2130968967, 2130968972, 2130968989, 2130968990, 2130968994, 2130968995, 2130968997, 2130969125, 2130969144, 2130969281, 2130969282, 2130969283, 2130969284, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969458, 2130969459, 2130969460, 2130969487, 2130969489, 2130969515, 2130969517, 2130969518, 2130969519, 2130969551, 2130969556, 2130969558, 2130969559, 2130969591, 2130969592, 2130969645, 2130969705, 2130969707, 2130969708, 2130969709, 2130969711, 2130969712, 2130969713, 2130969714, 2130969725, 2130969726, 2130969782, 2130969783, 2130969785, 2130969786, 2130969821, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969845};
    public static final int[] ATTRS_D = {2130968650, 2130968660, 2130968661, 2130968663, 2130968664, 2130968665, 2130969127, 2130969128, 2130969339, 2130969437, 2130969819, 2130969820};
    public static final int[] ATTRS_E = {16843065, 2130969117, 2130969151, 2130969385, 2130969570, 2130969572, 2130969794, 2130969797, 2130969799};
    public static final int[] ATTRS_F = {2130968658, 2130968998, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969120, 2130969428, 2130969451, 2130969453, 2130969454};
    public static final int[] ATTRS_G = {16843072, 2130969167};
    public static final int[] ATTRS_J = {16843039, 16843040, 16843840, 2130968658, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130969105, 2130969451, 2130969453, 2130969454, 2130969457, 2130969563, 2130969566};
    public static final int[] ATTRS_c0 = {2130968626};
    public static final int[] ATTRS_d0 = {16843071, 16843072, 2130968717, 2130968718, 2130968719, 2130968721, 2130968722, 2130968723, 2130968865, 2130968866, 2130968868, 2130968869, 2130968871};
    public static final int[] ATTRS_e0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968743, 2130968744, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968765, 2130968766, 2130968767, 2130968769, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130969014, 2130969118, 2130969131, 2130969136, 2130969538, 2130969563, 2130969566, 2130969574, 2130969727, 2130969742};
    public static final int[] ATTRS_T0 = {2130968742, 2130968761, 2130968762, 2130968763, 2130969560, 2130969581, 2130969583};
    public static final int[] ATTRS_b1 = {2130969152, 2130969154, 2130969155};
    public static final int[] ATTRS_c1 = {2130968785, 2130968788};
    public static final int[] ATTRS_f1 = {2130968786, 2130969327, 2130969561};
    public static final int[] ATTRS_j1 = {2130968800, 2130968801, 2130968802, 2130968872, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969043, 2130969100, 2130969343, 2130969546, 2130969548, 2130969620, 2130969767, 2130969769, 2130969770, 2130969777, 2130969781};
    public static final int[] ATTRS_H1 = {2130969209, 2130969210};
    public static final int[] ATTRS_K1 = {16843173, 16843551, 16844359, 2130968627, 2130969196};
    public static final int[] ATTRS_L1 = {16843015, 2130968708, 2130968715, 2130968716};
    /**
     * Shares most of its values with ATTRS_P1, yet they differ in both directions. This table has
     * 2130969229 and 2130969252, which ATTRS_P1 lacks, and ATTRS_P1 has 16843189 and 16843190,
     * which this one lacks. So positions drift: 16843551 sits at index 13 here but at index 15 in
     * ATTRS_P1.
     */
    public static final int[] ATTRS_M1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968632, 2130968667, 2130968668, 2130968669, 2130968735, 2130968854, 2130968855, 2130968976, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969108, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969269, 2130969274, 2130969418, 2130969419, 2130969466, 2130969474, 2130969480, 2130969509, 2130969510, 2130969511, 2130969802, 2130969804, 2130969806, 2130969826};
    public static final int[] ATTRS_N1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968667, 2130968668, 2130968669, 2130968735, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968851, 2130968854, 2130968855, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969108, 2130969203, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969269, 2130969270, 2130969274};
    public static final int[] ATTRS_O1 = {2130968857, 2130969479};
    public static final int[] ATTRS_P1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968632, 2130968667, 2130968668, 2130968669, 2130968735, 2130968850, 2130968854, 2130968855, 2130968953, 2130968976, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969108, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969253, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969269, 2130969274, 2130969418, 2130969419, 2130969466, 2130969474, 2130969480, 2130969511, 2130969804, 2130969806};
    public static final int[] ATTRS_Q1 = {2130969195, 2130969618};
    public static final int[] ATTRS_R1 = {16842931, 2130969206, 2130969207, 2130969208, 2130969257, 2130969267, 2130969268};
    public static final int[] ATTRS_S1 = {2130968640, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968936, 2130968937, 2130968938, 2130969381};
    public static final int[] ATTRS_T1 = {2130968638, 2130968639, 2130968666, 2130968808, 2130968981, 2130969104, 2130969590, 2130969749};
    /**
     * A one-element table. Its value 2130968998 also recurs inside ATTRS_a, ATTRS_k, ATTRS_F,
     * ATTRS_V1, ATTRS_Z1, ATTRS_D2, ATTRS_k4, ATTRS_A4 and ATTRS_K5, each time at a position found
     * only by searching that array.
     */
    public static final int[] ATTRS_U1 = {2130968998};
    public static final int[] ATTRS_V1 = {2130968799, 2130968998, 2130969037, 2130969118, 2130969574, 2130969579};
    public static final int[] ATTRS_W1 = {2130968670, 2130968671};
    public static final int[] ATTRS_Z1 = {16842766, 2130968658, 2130968659, 2130968684, 2130968998, 2130969014, 2130969049, 2130969050, 2130969118, 2130969129, 2130969342, 2130969505, 2130969538, 2130969563, 2130969566, 2130969574, 2130969815};
    /**
     * Holds just the first value of ATTRS_W1. The two arrays share no storage, so their index-0
     * elements stay equal only while neither is overwritten.
     */
    public static final int[] ATTRS_a2 = {2130968670};
    public static final int[] ATTRS_c2 = {2130969184, 2130969279};
    public static final int[] ATTRS_f2 = {2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096};
    public static final int[] ATTRS_g2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969088, 2130969097, 2130969098, 2130969099, 2130969811};
    public static final int[] ATTRS_h2 = {16843017, 16843264, 2130969101};
    public static final int[] ATTRS_l2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_m2 = {16843173, 16844052};
    public static final int[] ATTRS_n2 = {2130968629, 2130968681, 2130968702, 2130968873, 2130968926, 2130969145, 2130969146, 2130969147, 2130969148, 2130969449, 2130969540, 2130969541, 2130969543, 2130969828};
    public static final int[] ATTRS_o2 = {2130969451, 2130969453, 2130969454, 2130969457};
    /**
     * Begins with the ten consecutive values 16843551 to 16843560. ATTRS_q2 and ATTRS_s2 start
     * from the same number but skip 16843552 and 16843553, so 16843554 sits at index 3 here and at
     * index 1 in both of them.
     */
    public static final int[] ATTRS_p2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968928, 2130969103, 2130969418, 2130969420, 2130969802, 2130969804, 2130969806};
    /**
     * Matches ATTRS_s2 in its first 16 values and differs only in the last five: this table holds
     * 2130969830 to 2130969834, and ATTRS_s2 holds 2130969829 to 2130969833. Both have length 21,
     * so the same index can give different numbers; index 16 gives 2130969830 here and 2130969829
     * there.
     */
    public static final int[] ATTRS_q2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968928, 2130969103, 2130969418, 2130969420, 2130969804, 2130969806, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834};
    public static final int[] ATTRS_r2 = {2130968928, 2130968976, 2130969103, 2130969193, 2130969420, 2130969466, 2130969468, 2130969469, 2130969470, 2130969471, 2130969584, 2130969804};
    public static final int[] ATTRS_s2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968928, 2130969103, 2130969418, 2130969420, 2130969804, 2130969806, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833};
    public static final int[] ATTRS_t2 = {2130969103, 2130969420, 2130969421, 2130969422, 2130969439, 2130969441, 2130969442, 2130969808, 2130969809, 2130969810, 2130969823, 2130969824, 2130969825};
    public static final int[] ATTRS_u2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968667, 2130968668, 2130968669, 2130968735, 2130968854, 2130968855, 2130969108, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969269, 2130969274, 2130969340, 2130969345, 2130969384, 2130969388};
    public static final int[] ATTRS_v2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968965, 2130968970, 2130969346, 2130969573};
    public static final int[] ATTRS_w2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_x2 = {2130969149, 2130969153};
    public static final int[] ATTRS_y2 = {16843436, 16843437};
    public static final int[] ATTRS_z2 = {2130968651, 2130968652, 2130968653, 2130968654};
    public static final int[] ATTRS_A2 = {2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304};
    public static final int[] ATTRS_B2 = {16843296};
    public static final int[] ATTRS_D2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968658, 2130968659, 2130968881, 2130968998, 2130969130, 2130969132, 2130969133, 2130969134, 2130969137, 2130969138, 2130969538, 2130969563, 2130969566, 2130969621, 2130969622};
    public static final int[] ATTRS_X2 = {2130968741, 2130969560, 2130969583};
    public static final int[] ATTRS_b3 = {16843277, 2130968941, 2130968942, 2130968943, 2130968944, 2130969435, 2130969516, 2130969846, 2130969847, 2130969848};
    public static final int[] ATTRS_k3 = {16843191, 16843192, 16843193, 16843194, 2130969165, 2130969177, 2130969178, 2130969185, 2130969186, 2130969190};
    public static final int[] ATTRS_v3 = {16843237, 2130968720, 2130968743, 2130968745, 2130968746, 2130968747, 2130969538, 2130969563, 2130969566, 2130969615, 2130969621, 2130969622};
    /**
     * Holds the same two values, in the same order, as ATTRS_A3, yet they are separate arrays, so
     * a write to an element of either leaves the other unchanged. Its second value is also the
     * only entry of ATTRS_Z5.
     */
    public static final int[] ATTRS_w3 = {2130968715, 2130969816};
    public static final int[] ATTRS_z3 = {2130968966, 2130968968, 2130968969, 2130968971};
    public static final int[] ATTRS_A3 = {2130968715, 2130969816};
    /**
     * These two values also appear side by side, in this order, inside ATTRS_J, ATTRS_e0,
     * ATTRS_Z1, ATTRS_D2, ATTRS_v3, ATTRS_H5, ATTRS_A4 and ATTRS_s6.
     */
    public static final int[] ATTRS_D3 = {2130969563, 2130969566};
    /**
     * Differs from ATTRS_K3 only in its first value, 16843958 here and 16842804 there. Indexes 1
     * and 2 hold the same numbers in both tables.
     */
    public static final int[] ATTRS_G3 = {16843958, 16844159, 2130969278};
    public static final int[] ATTRS_K3 = {16842804, 16844159, 2130969278};
    public static final int[] ATTRS_O3 = {2130968787, 2130969194};
    public static final int[] ATTRS_R3 = {2130969428, 2130969630, 2130969768};
    public static final int[] ATTRS_V3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTRS_W3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968628, 2130968858, 2130969137, 2130969138, 2130969438, 2130969571, 2130969788};
    public static final int[] ATTRS_X3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969504, 2130969623};
    public static final int[] ATTRS_Y3 = {2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394};
    public static final int[] ATTRS_Z3 = {2130968631, 2130968632, 2130968976, 2130969417, 2130969419, 2130969466, 2130969509, 2130969510, 2130969511, 2130969804};
    public static final int[] ATTRS_a4 = {2130969440, 2130969443};
    public static final int[] ATTRS_b4 = {2130968635, 2130968927, 2130969203, 2130969395, 2130969418, 2130969575};
    public static final int[] ATTRS_c4 = {2130968945, 2130969204};
    public static final int[] ATTRS_d4 = {2130969679, 2130969680, 2130969681};
    public static final int[] ATTRS_e4 = {16843093, 16843097, 16843173, 2130969298, 2130969563};
    public static final int[] ATTRS_k4 = {2130968658, 2130968998, 2130969163, 2130969164, 2130969169, 2130969170, 2130969174, 2130969175, 2130969176, 2130969188, 2130969189, 2130969190, 2130969199, 2130969347};
    public static final int[] ATTRS_z4 = {2130969111, 2130969172, 2130969348};
    public static final int[] ATTRS_A4 = {16842931, 16842964, 16842973, 16843039, 2130968687, 2130968968, 2130968969, 2130968987, 2130968998, 2130969111, 2130969164, 2130969166, 2130969168, 2130969169, 2130969170, 2130969171, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969187, 2130969190, 2130969191, 2130969347, 2130969563, 2130969566, 2130969624, 2130969625, 2130969626, 2130969627, 2130969789};
    public static final int[] ATTRS_h5 = {2130968784, 2130969677};
    public static final int[] ATTRS_i5 = {2130968641, 2130968973, 2130968974, 2130968975, 2130969277, 2130969336, 2130969344, 2130969423, 2130969433, 2130969445, 2130969539, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969790, 2130969791, 2130969792};
    public static final int[] ATTRS_j5 = {16843126, 16843465, 2130969448};
    public static final int[] ATTRS_k5 = {2130969612};
    public static final int[] ATTRS_l5 = {16842972, 16843551, 2130969245, 2130969418, 2130969826};
    public static final int[] ATTRS_m5 = {2130969327};
    public static final int[] ATTRS_o5 = {2130969386, 2130969818};
    public static final int[] ATTRS_p5 = {2130969450, 2130969456};
    public static final int[] ATTRS_q5 = {16842948, 16842987, 16842993, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969205, 2130969537, 2130969589, 2130969604};
    public static final int[] ATTRS_r5 = {2130969158};
    public static final int[] ATTRS_t5 = {2130968677};
    public static final int[] ATTRS_v5 = {16842970, 16843039, 16843296, 16843364, 2130968789, 2130968849, 2130968947, 2130969106, 2130969139, 2130969202, 2130969512, 2130969513, 2130969549, 2130969550, 2130969628, 2130969637, 2130969827};
    public static final int[] ATTRS_w5 = {2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886};
    public static final int[] ATTRS_H5 = {2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130969563, 2130969566, 2130969621, 2130969622};
    public static final int[] ATTRS_I5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969109, 2130969110, 2130969197, 2130969198, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969758, 2130969759, 2130969760, 2130969764, 2130969794, 2130969795, 2130969796, 2130969798};
    public static final int[] ATTRS_J5 = {2130969586, 2130969587, 2130969588};
    public static final int[] ATTRS_K5 = {16843039, 2130968613, 2130968633, 2130968655, 2130968658, 2130968659, 2130968998, 2130969337};
    public static final int[] ATTRS_T5 = {16842930, 16843126, 16843131, 16843362, 2130969488};
    public static final int[] ATTRS_U5 = {16842960, 2130968856};
    public static final int[] ATTRS_V5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_W5 = {16843161};
    public static final int[] ATTRS_X5 = {2130968948};
    public static final int[] ATTRS_Y5 = {16843044, 16843045, 16843074, 2130969577, 2130969597, 2130969641, 2130969642, 2130969646, 2130969755, 2130969756, 2130969757, 2130969793, 2130969800, 2130969801};
    public static final int[] ATTRS_Z5 = {2130969816};
    public static final int[] ATTRS_a6 = {16842754, 16842994, 16843087};
    public static final int[] ATTRS_b6 = {2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969672, 2130969674, 2130969675, 2130969676};
    public static final int[] ATTRS_c6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969089, 2130969098, 2130969682, 2130969737};
    public static final int[] ATTRS_q6 = {2130969732};
    /**
     * Ascends from 16842766 through 2130969636 and includes consecutive blocks such as 2130968691
     * to 2130968701 and 2130968888 to 2130968893. Keeping this order matters for any sorted lookup
     * over it.
     */
    public static final int[] ATTRS_s6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969028, 2130969113, 2130969114, 2130969115, 2130969116, 2130969121, 2130969122, 2130969123, 2130969124, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969476, 2130969477, 2130969478, 2130969501, 2130969502, 2130969503, 2130969563, 2130969566, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969634, 2130969635, 2130969636};
    public static final int[] ATTRS_E7 = {16842804, 2130969012, 2130969013};
    public static final int[] ATTRS_I7 = {16842927, 16843072, 2130968709, 2130968797, 2130968798, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130969296, 2130969297, 2130969338, 2130969347, 2130969426, 2130969427, 2130969488, 2130969629, 2130969631, 2130969632, 2130969767, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969778, 2130969779};
    public static final int[] ATTRS_J7 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968658};
    public static final int[] ATTRS_K7 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969802};
    public static final int[] ATTRS_L7 = {16842960, 2130968648, 2130968852, 2130968853, 2130968992, 2130969204, 2130969415, 2130969466, 2130969605, 2130969803, 2130969805};
    public static final int[] ATTRS_M7 = {2130968856, 2130969532, 2130969533, 2130969534, 2130969535};
    public static final int[] ATTRS_N7 = {16842752, 16842970, 2130969452, 2130969455, 2130969747};
    public static final int[] ATTRS_O7 = {16842964, 2130968658, 2130968659};
    /**
     * A single value, so index 0 is the only valid position. The same number opens ATTRS_M1,
     * ATTRS_N1, ATTRS_P1, ATTRS_u2 and ATTRS_q5, and it is the second entry of ATTRS_v2.
     */
    public static final int[] ATTRS_P7 = {16842948};
    /**
     * Three ascending values. Its first, 16842960, also opens ATTRS_i, ATTRS_U5 and ATTRS_L7, and
     * its second, 16842994, opens ATTRS_g and is the second entry of ATTRS_a6.
     */
    public static final int[] ATTRS_Q7 = {16842960, 16842994, 16842995};
}
