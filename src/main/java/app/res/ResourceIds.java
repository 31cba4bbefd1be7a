/*
 * Holds two kinds of fixed data in static fields: int constants whose values run from 0 to 70, and
 * int arrays whose non-empty members list their values in ascending order without repeats. The
 * class has no methods and never pairs a constant with an array, so which constant indexes which
 * array is decided wherever the fields are read. The int constants are compile-time constants,
 * while the arrays are built once, when the class is first initialized. Because the arrays are
 * public and final, the reference can't be reassigned, but their elements can be overwritten, and
 * every reader shares the same array objects.
 */
package app.res;

/**
 * Attribute id arrays and the index constants that refer into them.
 */
public final class ResourceIds {
    /**
     * The int constants that follow are sorted by name, not by value, and many names share a value
     * (ID_A, ID_Q and ID_a6 are all 3), so a value alone never identifies a constant. Each is a
     * compile-time constant, so Java copies the literal into any class that reads it when that
     * class is compiled; changing a value here has no effect on such a class until it is
     * recompiled as well. Indexing an array directly with a constant that is not below its length
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int ID_A=3;
    /**
     * Opens an unbroken run from ID_A0 = 11 to ID_Z0 = 36, one step per letter, so the run needs
     * an array of at least 37 entries (Z0 = 36 plus one). The lowercase 0-suffix names form two
     * separate runs, a0 to j0 (13 to 23) and p0 to z0 (0 to 10), so the same suffix doesn't mean
     * the same range.
     */
    public static final int ID_A0=11;
    /**
     * ID_A2 = 4 and ID_B2 = 5 overlap the separate run that starts at ID_D2 = 0, where ID_H2 is
     * also 4 and ID_I2 is also 5. Two names with equal values here give the same element of any
     * array they index.
     */
    public static final int ID_A2=4;
    /**
     * ID_A3 through ID_H3 climb from 2 to 10, but 5 is skipped: ID_C3 = 4 is followed by ID_D3 =
     * 6. No uppercase 3-suffix name here holds 5, so an array indexed by this run has one position
     * that none of these names reaches.
     */
    public static final int ID_A3=2;
    /**
     * Opens a run from ID_A5 = 5 to ID_V5 = 26, one step per letter, so it needs at least 27
     * entries. ID_X5, ID_Y5 and ID_Z5 restart at 0, 1 and 2, and ID_W5 doesn't exist here, so the
     * letter order does not continue the count.
     */
    public static final int ID_A5=5;
    /**
     * Opens an unbroken run from ID_A6 = 13 to ID_Z6 = 38; Z6 = 38 requires an array of at least
     * 39 entries. The run never reaches 0 to 12, and among the lowercase 6-suffix names only ID_a6
     * to ID_h6 and ID_n6 to ID_z6 cover values in that range.
     */
    public static final int ID_A6=13;
    /**
     * ID_A7 to ID_D7 (67 to 70) continue the lowercase 7-suffix run, which goes from ID_a7 = 39 to
     * ID_z7 = 66 and then on to these four. The full run from 39 to 70 skips only 59 and 60.
     */
    public static final int ID_A7=67;
    public static final int ID_B=4;
    public static final int ID_B0=12;
    public static final int ID_B2=5;
    public static final int ID_B3=3;
    public static final int ID_B5=6;
    public static final int ID_B6=14;
    public static final int ID_B7=68;
    public static final int ID_C=5;
    public static final int ID_C0=13;
    /**
     * ID_C1 = 0 and ID_D1 = 1 duplicate the values of ID_F1 = 0 and ID_G1 = 1. The F1-to-T1 run
     * then climbs by one up to ID_R1 = 12 and jumps to ID_S1 = 15.
     */
    public static final int ID_C1=0;
    public static final int ID_C3=4;
    public static final int ID_C5=7;
    public static final int ID_C6=15;
    public static final int ID_C7=69;
    public static final int ID_D=6;
    public static final int ID_D0=14;
    public static final int ID_D1=1;
    public static final int ID_D2=0;
    public static final int ID_D3=6;
    public static final int ID_D5=8;
    public static final int ID_D6=16;
    /**
     * 70 is the largest value among all the int constants. Used directly as an index, it needs an
     * array of at least 71 entries, and of the arrays in this class only IDS_v (127), IDS_r1
     * (124), IDS_u1 (122), IDS_s1 (115), IDS_o2 (76) and IDS_m6 (71) are that long. For IDS_m6, 70
     * is exactly its last index.
     */
    public static final int ID_D7=70;
    public static final int ID_E=7;
    public static final int ID_E0=15;
    public static final int ID_E2=1;
    public static final int ID_E3=7;
    public static final int ID_E5=9;
    public static final int ID_E6=17;
    public static final int ID_F=8;
    public static final int ID_F0=16;
    public static final int ID_F1=0;
    public static final int ID_F2=2;
    public static final int ID_F3=8;
    /**
     * ID_F4 = 0 stands alone among the uppercase 4-suffix names; the other run, ID_J4 to ID_S4,
     * starts again at 0. An index of 0 works on any non-empty array, but still throws on the two
     * empty ones, IDS_d and IDS_q.
     */
    public static final int ID_F4=0;
    public static final int ID_F5=10;
    public static final int ID_F6=18;
    public static final int ID_F7=0;
    public static final int ID_G=9;
    public static final int ID_G0=17;
    public static final int ID_G1=1;
    public static final int ID_G2=3;
    public static final int ID_G3=9;
    public static final int ID_G5=11;
    public static final int ID_G6=19;
    public static final int ID_G7=1;
    /**
     * ID_H = 10, ID_X = 10, ID_H3 = 10 and ID_F5 = 10 all share a value, so an element at position
     * 10 can be reached through any of these names.
     */
    public static final int ID_H=10;
    public static final int ID_H0=18;
    public static final int ID_H1=2;
    public static final int ID_H2=4;
    public static final int ID_H3=10;
    public static final int ID_H5=12;
    public static final int ID_H6=20;
    public static final int ID_H7=2;
    public static final int ID_I=11;
    public static final int ID_I0=19;
    public static final int ID_I1=3;
    public static final int ID_I2=5;
    public static final int ID_I5=13;
    public static final int ID_I6=21;
    public static final int ID_J0=20;
    public static final int ID_J1=4;
    public static final int ID_J2=6;
    public static final int ID_J4=0;
    public static final int ID_J5=14;
    public static final int ID_J6=22;
    public static final int ID_K0=21;
    public static final int ID_K1=5;
    public static final int ID_K2=7;
    public static final int ID_K4=1;
    public static final int ID_K5=15;
    public static final int ID_K6=23;
    public static final int ID_L0=22;
    public static final int ID_L1=6;
    public static final int ID_L2=8;
    public static final int ID_L3=0;
    public static final int ID_L4=2;
    public static final int ID_L5=16;
    public static final int ID_L6=24;
    public static final int ID_M0=23;
    public static final int ID_M1=7;
    public static final int ID_M2=9;
    public static final int ID_M3=1;
    public static final int ID_M4=3;
    public static final int ID_M5=17;
    public static final int ID_M6=25;
    /**
     * ID_N to ID_Z run from 0 to 12, one step per letter, while ID_A to ID_I run from 3 to 11. The
     * two runs overlap on 3 to 11, and ID_J to ID_M don't exist, so for example ID_A and ID_Q both
     * give 3.
     */
    public static final int ID_N=0;
    public static final int ID_N0=24;
    public static final int ID_N1=8;
    public static final int ID_N2=10;
    public static final int ID_N4=4;
    public static final int ID_N5=18;
    public static final int ID_N6=26;
    public static final int ID_O=1;
    public static final int ID_O0=25;
    public static final int ID_O1=9;
    public static final int ID_O2=11;
    public static final int ID_O3=0;
    public static final int ID_O4=5;
    public static final int ID_O5=19;
    public static final int ID_O6=27;
    public static final int ID_P=2;
    public static final int ID_P0=26;
    public static final int ID_P1=10;
    public static final int ID_P2=12;
    public static final int ID_P3=1;
    public static final int ID_P4=6;
    public static final int ID_P5=20;
    public static final int ID_P6=28;
    public static final int ID_Q=3;
    public static final int ID_Q0=27;
    public static final int ID_Q1=11;
    public static final int ID_Q2=13;
    public static final int ID_Q4=7;
    public static final int ID_Q5=21;
    public static final int ID_Q6=29;
    public static final int ID_R=4;
    public static final int ID_R0=28;
    public static final int ID_R1=12;
    public static final int ID_R2=14;
    public static final int ID_R4=8;
    public static final int ID_R5=22;
    public static final int ID_R6=30;
    public static final int ID_S=5;
    public static final int ID_S0=29;
    /**
     * ID_S1 = 15 comes straight after ID_R1 = 12, so 13 and 14 are held by no 1-suffix name here.
     * ID_S1 also has the same value as ID_S2 on the next line.
     */
    public static final int ID_S1=15;
    /**
     * Equal to ID_S1; any array read through either name gives the same element at index 15.
     */
    public static final int ID_S2=15;
    public static final int ID_S3=0;
    public static final int ID_S4=9;
    public static final int ID_S5=23;
    public static final int ID_S6=31;
    public static final int ID_T=6;
    public static final int ID_T0=30;
    public static final int ID_T1=16;
    public static final int ID_T2=16;
    public static final int ID_T3=1;
    public static final int ID_T5=24;
    public static final int ID_T6=32;
    public static final int ID_U=7;
    public static final int ID_U0=31;
    /**
     * ID_U2 = 19 follows ID_T2 = 16, skipping 17 and 18, so the 2-suffix run from D2 to W2 covers
     * 0 to 21 except those two values.
     */
    public static final int ID_U2=19;
    public static final int ID_U3=2;
    public static final int ID_U5=25;
    public static final int ID_U6=33;
    public static final int ID_V=8;
    public static final int ID_V0=32;
    /**
     * ID_V1 = 0 starts no run of its own and matches ID_C1, ID_F1, ID_h1 and ID_k1. Each of these
     * gives the first element of whatever array it indexes.
     */
    public static final int ID_V1=0;
    public static final int ID_V2=20;
    public static final int ID_V4=2;
    public static final int ID_V5=26;
    public static final int ID_V6=34;
    public static final int ID_W=9;
    public static final int ID_W0=33;
    public static final int ID_W2=21;
    public static final int ID_W3=0;
    public static final int ID_W4=3;
    public static final int ID_W6=35;
    public static final int ID_X=10;
    public static final int ID_X0=34;
    public static final int ID_X3=1;
    public static final int ID_X4=4;
    /**
     * ID_X5, ID_Y5 and ID_Z5 restart at 0 to 2 after ID_V5 = 26; together with ID_c5 to ID_l5 (0
     * to 9) and ID_v5 to ID_z5 (0 to 4), the 5-suffix names hold three overlapping ranges that
     * start at 0.
     */
    public static final int ID_X5=0;
    public static final int ID_X6=36;
    public static final int ID_Y=11;
    public static final int ID_Y0=35;
    public static final int ID_Y2=0;
    public static final int ID_Y3=2;
    public static final int ID_Y4=5;
    public static final int ID_Y5=1;
    public static final int ID_Y6=37;
    public static final int ID_Z=12;
    public static final int ID_Z0=36;
    public static final int ID_Z2=1;
    public static final int ID_Z5=2;
    public static final int ID_Z6=38;
    public static final int ID_a0=13;
    /**
     * ID_a1 = 37 and ID_b1 = 39 skip 38, and ID_c1 = 40 and ID_d1 = 41 follow, so this lowercase
     * 1-suffix run reaches higher than any uppercase 1-suffix name, whose largest value is 16.
     */
    public static final int ID_a1=37;
    public static final int ID_a2=0;
    public static final int ID_a3=2;
    public static final int ID_a6=3;
    public static final int ID_a7=39;
    public static final int ID_b0=14;
    /**
     * 39 is also the value of ID_a7, so ID_b1 and ID_a7 reach the same index.
     */
    public static final int ID_b1=39;
    public static final int ID_b2=1;
    public static final int ID_b3=3;
    public static final int ID_b4=0;
    public static final int ID_b6=4;
    public static final int ID_b7=40;
    public static final int ID_c0=15;
    public static final int ID_c1=40;
    public static final int ID_c2=2;
    public static final int ID_c4=1;
    public static final int ID_c5=0;
    public static final int ID_c6=5;
    public static final int ID_c7=41;
    public static final int ID_d0=16;
    public static final int ID_d1=41;
    public static final int ID_d3=1;
    public static final int ID_d4=2;
    public static final int ID_d5=1;
    public static final int ID_d6=6;
    public static final int ID_d7=42;
    public static final int ID_e0=17;
    public static final int ID_e3=2;
    public static final int ID_e4=3;
    public static final int ID_e5=2;
    public static final int ID_e6=7;
    public static final int ID_e7=43;
    public static final int ID_f0=18;
    public static final int ID_f3=3;
    public static final int ID_f4=4;
    public static final int ID_f5=3;
    public static final int ID_f6=8;
    public static final int ID_f7=44;
    public static final int ID_g0=19;
    public static final int ID_g3=4;
    public static final int ID_g5=4;
    public static final int ID_g6=9;
    public static final int ID_g7=45;
    public static final int ID_h0=20;
    public static final int ID_h1=0;
    /**
     * ID_h3 = 6 follows ID_g3 = 4, so 5 is held by no lowercase 3-suffix name in the d3-to-k3 run,
     * much like the gap after ID_C3.
     */
    public static final int ID_h3=6;
    public static final int ID_h5=5;
    public static final int ID_h6=10;
    public static final int ID_h7=46;
    public static final int ID_i0=21;
    public static final int ID_i1=1;
    public static final int ID_i3=7;
    public static final int ID_i5=6;
    /**
     * ID_i6 = 12 follows ID_h6 = 10 and is followed by ID_j6 = 14, so 11 and 13 are held by
     * neither name; ID_y6 = 11 and ID_z6 = 12 come from a different lowercase run.
     */
    public static final int ID_i6=12;
    public static final int ID_i7=47;
    /**
     * ID_j0 = 23 follows ID_i0 = 21, skipping 22, the only gap in the lowercase a0-to-j0 run.
     */
    public static final int ID_j0=23;
    public static final int ID_j3=8;
    public static final int ID_j5=7;
    public static final int ID_j6=14;
    public static final int ID_j7=48;
    public static final int ID_k1=0;
    public static final int ID_k3=9;
    public static final int ID_k5=8;
    public static final int ID_k7=49;
    public static final int ID_l1=1;
    public static final int ID_l5=9;
    public static final int ID_l6=0;
    public static final int ID_l7=50;
    public static final int ID_m1=2;
    public static final int ID_m3=0;
    public static final int ID_m7=51;
    public static final int ID_n=0;
    public static final int ID_n3=1;
    public static final int ID_n6=0;
    public static final int ID_n7=52;
    public static final int ID_o=1;
    public static final int ID_o3=2;
    public static final int ID_o6=1;
    public static final int ID_o7=53;
    public static final int ID_p=2;
    /**
     * ID_p0 = 0 starts a separate run up to ID_z0 = 10, which overlaps ID_A0 = 11 only at its
     * upper end: z0 is 10 and A0 is 11, so together the two runs span 0 to 36 with no gap.
     */
    public static final int ID_p0=0;
    public static final int ID_p3=3;
    public static final int ID_p6=2;
    public static final int ID_p7=54;
    public static final int ID_q0=1;
    public static final int ID_q3=4;
    public static final int ID_q6=3;
    public static final int ID_q7=55;
    public static final int ID_r0=2;
    public static final int ID_r3=5;
    public static final int ID_r6=4;
    public static final int ID_r7=56;
    public static final int ID_s0=3;
    public static final int ID_s3=6;
    public static final int ID_s6=5;
    public static final int ID_s7=57;
    public static final int ID_t0=4;
    public static final int ID_t3=7;
    public static final int ID_t6=6;
    public static final int ID_t7=58;
    public static final int ID_u0=5;
    public static final int ID_u3=8;
    public static final int ID_u6=7;
    /**
     * ID_u7 = 61 follows ID_t7 = 58; 59 and 60 are the only values between 39 and 70 that no
     * 7-suffix name holds.
     */
    public static final int ID_u7=61;
    public static final int ID_v0=6;
    public static final int ID_v3=9;
    public static final int ID_v5=0;
    public static final int ID_v6=8;
    public static final int ID_v7=62;
    public static final int ID_w0=7;
    public static final int ID_w2=0;
    public static final int ID_w5=1;
    public static final int ID_w6=9;
    public static final int ID_w7=63;
    /**
     * ID_x, ID_y and ID_z (0 to 2) repeat the values of ID_n, ID_o and ID_p and of ID_N, ID_O and
     * ID_P, so six names share these three indices.
     */
    public static final int ID_x=0;
    public static final int ID_x0=8;
    public static final int ID_x2=1;
    public static final int ID_x5=2;
    public static final int ID_x6=10;
    public static final int ID_x7=64;
    public static final int ID_y=1;
    public static final int ID_y0=9;
    public static final int ID_y2=2;
    public static final int ID_y3=0;
    public static final int ID_y5=3;
    public static final int ID_y6=11;
    public static final int ID_y7=65;
    public static final int ID_z=2;
    public static final int ID_z0=10;
    public static final int ID_z2=3;
    public static final int ID_z3=1;
    public static final int ID_z4=0;
    public static final int ID_z5=4;
    public static final int ID_z6=12;
    /**
     * ID_z7 = 66 is followed in value by ID_A7 = 67, so the 7-suffix run crosses from lowercase to
     * uppercase letters.
     */
    public static final int ID_z7=66;
    /**
     * Has 29 entries, so valid indices are 0 to 28. Like every non-empty array here, its values
     * are in strictly ascending order, which java.util.Arrays.binarySearch needs to give correct
     * answers; an entry added out of order would break such a search. Example: 0x7f040197 sits at
     * index 12, after the 0x7f040174 at index 11.
     */
    public static final int[] IDS_a=new int[]{
            0x7f040048,
            0x7f04004f,
            0x7f040050,
            0x7f04012d,
            0x7f04012e,
            0x7f04012f,
            0x7f040130,
            0x7f040131,
            0x7f040132,
            0x7f040158,
            0x7f040173,
            0x7f040174,
            0x7f040197,
            0x7f040210,
            0x7f040218,
            0x7f04021e,
            0x7f04021f,
            0x7f040223,
            0x7f040237,
            0x7f04024f,
            0x7f0402cb,
            0x7f04034c,
            0x7f040380,
            0x7f040396,
            0x7f040397,
            0x7f040415,
            0x7f040419,
            0x7f0404a2,
            0x7f0404b0
    };
    /**
     * Has a single entry, so only index 0 is valid. The same value is also the first entry of
     * IDS_w1, IDS_q2 and IDS_s4.
     */
    public static final int[] IDS_b=new int[]{
            0x010100b3
    };
    /**
     * Has one entry, which is also the first entry of IDS_m0 and appears in IDS_r1, IDS_s1,
     * IDS_u1, IDS_m6 and IDS_J7, at a different index in each.
     */
    public static final int[] IDS_c=new int[]{
            0x0101013f
    };
    /**
     * Has length 0: any index throws ArrayIndexOutOfBoundsException and a loop over it runs zero
     * times. IDS_q is empty too, but it is a separate array object.
     */
    public static final int[] IDS_d=new int[]{
    };
    /**
     * Has 6 entries; every one except 0x7f0400de is also in IDS_a, but at different positions
     * (0x7f040210 is index 3 here and 13 in IDS_a), so an index that fits one array doesn't fit
     * the other.
     */
    public static final int[] IDS_e=new int[]{
            0x7f040048,
            0x7f04004f,
            0x7f0400de,
            0x7f040210,
            0x7f040419,
            0x7f0404b0
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_f=new int[]{
            0x7f0401b4,
            0x7f04023d
    };
    /**
     * Has 8 entries, one starting 0x0101 and then seven starting 0x7f04. Since every value here is
     * positive, ascending order puts the 0x0101 values before the 0x7f04 ones in each array that
     * mixes them.
     */
    public static final int[] IDS_g=new int[]{
            0x010100f2,
            0x7f040088,
            0x7f04008b,
            0x7f0402c0,
            0x7f0402c1,
            0x7f040348,
            0x7f0403dc,
            0x7f0403e4
    };
    /**
     * Has 6 entries, with exactly the same values in the same order as IDS_o5. Since each is
     * created by its own new int[], they are separate objects, and writing an element of one
     * leaves the other unchanged.
     */
    public static final int[] IDS_h=new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    /**
     * Has 2 entries; its second value is the only entry of IDS_p5 and the first entry of IDS_j.
     */
    public static final int[] IDS_i=new int[]{
            0x010100d0,
            0x01010199
    };
    /**
     * Has 4 entries; index 0 holds the same value as IDS_i index 1 and IDS_p5 index 0.
     */
    public static final int[] IDS_j=new int[]{
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };
    /**
     * Has 9 entries (indices 0 to 8); 0x7f040197 is at index 3 here but at index 12 in IDS_a.
     */
    public static final int[] IDS_k=new int[]{
            0x010100d4,
            0x0101048f,
            0x01010540,
            0x7f040197,
            0x7f0401b5,
            0x7f0402b5,
            0x7f0402b6,
            0x7f0402b7,
            0x7f04040b
    };
    /**
     * Has 4 entries, two adjacent pairs of values with a gap between them.
     */
    public static final int[] IDS_l=new int[]{
            0x7f040402,
            0x7f040403,
            0x7f040407,
            0x7f040408
    };
    /**
     * Has 3 consecutive values, so valid indices are 0 to 2.
     */
    public static final int[] IDS_m=new int[]{
            0x7f0402b1,
            0x7f0402b2,
            0x7f0402b3
    };
    /**
     * Has length 0, like IDS_d; reading any element throws, and its length of 0 can be used to
     * tell it apart only by contents, not by identity with IDS_d.
     */
    public static final int[] IDS_q=new int[]{
    };
    /**
     * Has 4 entries, one 0x0101 value followed by three 0x7f04 values.
     */
    public static final int[] IDS_r=new int[]{
            0x01010119,
            0x7f0403f7,
            0x7f04049f,
            0x7f0404a0
    };
    /**
     * Has 4 entries, one 0x0101 value first and then three consecutive 0x7f04 values.
     */
    public static final int[] IDS_s=new int[]{
            0x01010142,
            0x7f04049b,
            0x7f04049c,
            0x7f04049d
    };
    /**
     * Has 7 entries, all starting 0x0101. Its first value, 0x01010034, is also the first entry of
     * IDS_u, IDS_o0, IDS_G4, IDS_H4, IDS_J7, IDS_E7 and IDS_V3.
     */
    public static final int[] IDS_t=new int[]{
            0x01010034,
            0x0101016d,
            0x0101016e,
            0x0101016f,
            0x01010170,
            0x01010392,
            0x01010393
    };
    /**
     * Has 22 entries (indices 0 to 21); shares its last four values with the end of IDS_W5, but
     * they sit at indices 16, 17, 20 and 21 here and at 12 to 15 there.
     */
    public static final int[] IDS_u=new int[]{
            0x01010034,
            0x7f040042,
            0x7f040043,
            0x7f040044,
            0x7f040045,
            0x7f040046,
            0x7f040180,
            0x7f040181,
            0x7f040182,
            0x7f040185,
            0x7f040187,
            0x7f040188,
            0x7f040189,
            0x7f04018a,
            0x7f04019b,
            0x7f0401d5,
            0x7f0401f9,
            0x7f040202,
            0x7f04026a,
            0x7f0402b9,
            0x7f04044a,
            0x7f040481
    };
    /**
     * Has 127 entries (indices 0 to 126), the longest array in the class, so it is one of the few
     * that every int constant here, up to 70, can index.
     */
    public static final int[] IDS_v=new int[]{
            0x01010057,
            0x010100ae,
            0x7f040002,
            0x7f040003,
            0x7f040004,
            0x7f040005,
            0x7f040006,
            0x7f040007,
            0x7f040008,
            0x7f040009,
            0x7f04000a,
            0x7f04000b,
            0x7f04000c,
            0x7f04000d,
            0x7f04000e,
            0x7f040010,
            0x7f040011,
            0x7f040012,
            0x7f040013,
            0x7f040014,
            0x7f040015,
            0x7f040016,
            0x7f040017,
            0x7f040018,
            0x7f040019,
            0x7f04001a,
            0x7f04001b,
            0x7f04001c,
            0x7f04001d,
            0x7f04001e,
            0x7f04001f,
            0x7f040020,
            0x7f040021,
            0x7f040022,
            0x7f040026,
            0x7f040029,
            0x7f04002a,
            0x7f04002b,
            0x7f04002c,
            0x7f040040,
            0x7f04006d,
            0x7f040080,
            0x7f040081,
            0x7f040082,
            0x7f040083,
            0x7f040084,
            0x7f04008d,
            0x7f04008e,
            0x7f0400a9,
            0x7f0400b4,
            0x7f0400eb,
            0x7f0400ed,
            0x7f0400ee,
            0x7f0400f0,
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f3,
            0x7f04010b,
            0x7f04010d,
            0x7f04011e,
            0x7f04013c,
            0x7f04016a,
            0x7f04016f,
            0x7f040170,
            0x7f040176,
            0x7f04017b,
            0x7f04018e,
            0x7f04018f,
            0x7f040193,
            0x7f040194,
            0x7f040196,
            0x7f04021e,
            0x7f040231,
            0x7f0402bc,
            0x7f0402bd,
            0x7f0402be,
            0x7f0402bf,
            0x7f0402c2,
            0x7f0402c3,
            0x7f0402c4,
            0x7f0402c5,
            0x7f0402c6,
            0x7f0402c7,
            0x7f0402c8,
            0x7f0402c9,
            0x7f0402ca,
            0x7f040368,
            0x7f040369,
            0x7f04036a,
            0x7f04037f,
            0x7f040381,
            0x7f04039e,
            0x7f0403a0,
            0x7f0403a1,
            0x7f0403a2,
            0x7f0403bc,
            0x7f0403bf,
            0x7f0403c1,
            0x7f0403c2,
            0x7f0403ef,
            0x7f0403f0,
            0x7f040425,
            0x7f040461,
            0x7f040463,
            0x7f040464,
            0x7f040465,
            0x7f040467,
            0x7f040468,
            0x7f040469,
            0x7f04046a,
            0x7f040475,
            0x7f040476,
            0x7f0404b3,
            0x7f0404b4,
            0x7f0404b6,
            0x7f0404b7,
            0x7f0404db,
            0x7f0404ea,
            0x7f0404eb,
            0x7f0404ec,
            0x7f0404ed,
            0x7f0404ee,
            0x7f0404ef,
            0x7f0404f0,
            0x7f0404f1,
            0x7f0404f2,
            0x7f0404f3
    };
    /**
     * Has 12 entries, all starting 0x7f04.
     */
    public static final int[] IDS_w=new int[]{
            0x7f040049,
            0x7f040053,
            0x7f040054,
            0x7f040056,
            0x7f040057,
            0x7f040058,
            0x7f040220,
            0x7f040221,
            0x7f040303,
            0x7f040353,
            0x7f0404d9,
            0x7f0404da
    };
    /**
     * Has 9 entries; its first value is the only one starting 0x0101.
     */
    public static final int[] IDS_J=new int[]{
            0x01010139,
            0x7f040215,
            0x7f040238,
            0x7f040310,
            0x7f0403d4,
            0x7f0403d6,
            0x7f0404bf,
            0x7f0404c2,
            0x7f0404c7
    };
    /**
     * Has 17 entries (indices 0 to 16); it contains 0x7f040197 at index 2, a value also found in
     * nine other arrays, each time at its own index.
     */
    public static final int[] IDS_K=new int[]{
            0x7f040027,
            0x7f040051,
            0x7f040197,
            0x7f0401c7,
            0x7f0401c8,
            0x7f0401c9,
            0x7f0401ca,
            0x7f0401cb,
            0x7f0401cc,
            0x7f0401cd,
            0x7f040219,
            0x7f04030b,
            0x7f04034b,
            0x7f040361,
            0x7f040363,
            0x7f040364,
            0x7f0403ac
    };
    /**
     * Has 3 entries; index 0 holds the only 0x0101 value.
     */
    public static final int[] IDS_L=new int[]{
            0x01010140,
            0x7f040123,
            0x7f040249
    };
    /**
     * Has 24 entries (indices 0 to 23). Indices 14 to 20 hold exactly the seven values of IDS_i2
     * in the same order, so index k of IDS_i2 matches index k + 14 here; for example, IDS_i2 index
     * 0 and IDS_M index 14 are both 0x7f0402d0.
     */
    public static final int[] IDS_M=new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f040051,
            0x7f04005f,
            0x7f040060,
            0x7f040061,
            0x7f040062,
            0x7f040063,
            0x7f040065,
            0x7f040066,
            0x7f040067,
            0x7f040068,
            0x7f04020a,
            0x7f0402d0,
            0x7f0402d1,
            0x7f0402d2,
            0x7f040361,
            0x7f040363,
            0x7f040364,
            0x7f040367,
            0x7f0403c6,
            0x7f0403ce,
            0x7f0403d3
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_k0=new int[]{
            0x7f040030
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_l0=new int[]{
            0x7f04039d,
            0x7f0403d1
    };
    /**
     * Has 13 entries; its first value is the only entry of IDS_c and its second is the first entry
     * of IDS_L.
     */
    public static final int[] IDS_m0=new int[]{
            0x0101013f,
            0x01010140,
            0x7f040091,
            0x7f040092,
            0x7f040093,
            0x7f040095,
            0x7f040096,
            0x7f040097,
            0x7f040133,
            0x7f040134,
            0x7f040136,
            0x7f040137,
            0x7f040139
    };
    /**
     * Has 4 entries, one 0x0101 value then three consecutive 0x7f04 values.
     */
    public static final int[] IDS_n0=new int[]{
            0x01010108,
            0x7f0400a6,
            0x7f0400a7,
            0x7f0400a8
    };
    /**
     * Has 42 entries (indices 0 to 41), seven starting 0x0101 then 35 starting 0x7f04. This is
     * long enough for the uppercase 0-suffix run (up to 36) and the uppercase 6-suffix run (up to
     * 38), but not for any 7-suffix value from 39 upward.
     */
    public static final int[] IDS_o0=new int[]{
            0x01010034,
            0x01010095,
            0x01010098,
            0x010100ab,
            0x0101011f,
            0x0101014f,
            0x010101e5,
            0x7f0400ac,
            0x7f0400ad,
            0x7f0400b1,
            0x7f0400b2,
            0x7f0400b5,
            0x7f0400b6,
            0x7f0400b7,
            0x7f0400b9,
            0x7f0400ba,
            0x7f0400bb,
            0x7f0400bc,
            0x7f0400bd,
            0x7f0400be,
            0x7f0400bf,
            0x7f0400c4,
            0x7f0400c5,
            0x7f0400c6,
            0x7f0400c8,
            0x7f0400d7,
            0x7f0400d8,
            0x7f0400d9,
            0x7f0400da,
            0x7f0400db,
            0x7f0400dc,
            0x7f0400dd,
            0x7f0401a8,
            0x7f040216,
            0x7f040224,
            0x7f040229,
            0x7f0403af,
            0x7f0403c6,
            0x7f0403ce,
            0x7f0403d8,
            0x7f040477,
            0x7f040486
    };
    /**
     * Has 7 entries; it contains 0x7f0403c3 and 0x7f0403e7, the same two values that end IDS_X2.
     */
    public static final int[] IDS_e1=new int[]{
            0x7f0400ab,
            0x7f0400c0,
            0x7f0400c1,
            0x7f0400c2,
            0x7f0403c3,
            0x7f0403e5,
            0x7f0403e7
    };
    /**
     * Has 3 entries, so valid indices are 0 to 2.
     */
    public static final int[] IDS_f1=new int[]{
            0x7f040239,
            0x7f04023b,
            0x7f04023c
    };
    public static final int[] IDS_g1=new int[]{
            0x7f0400d3,
            0x7f0400d6
    };
    /**
     * Has 3 entries; its middle value is the only entry of IDS_y4.
     */
    public static final int[] IDS_j1=new int[]{
            0x7f0400d4,
            0x7f0402ef,
            0x7f0403c4
    };
    /**
     * Has 24 entries (indices 0 to 23), all starting 0x7f04.
     */
    public static final int[] IDS_n1=new int[]{
            0x7f0400e2,
            0x7f0400e3,
            0x7f0400e4,
            0x7f04013a,
            0x7f0401b7,
            0x7f0401b8,
            0x7f0401b9,
            0x7f0401ba,
            0x7f0401bb,
            0x7f0401bc,
            0x7f0401bd,
            0x7f0401be,
            0x7f0401c6,
            0x7f040204,
            0x7f040306,
            0x7f0403b6,
            0x7f0403b8,
            0x7f04040c,
            0x7f0404a2,
            0x7f0404a4,
            0x7f0404a5,
            0x7f0404ac,
            0x7f0404af,
            0x7f0404b2
    };
    public static final int[] IDS_o1=new int[]{
            0x7f040273,
            0x7f040274
    };
    /**
     * Has 5 entries; its first value is also the first entry of IDS_g2.
     */
    public static final int[] IDS_p1=new int[]{
            0x010101a5,
            0x0101031f,
            0x01010647,
            0x7f040031,
            0x7f040266
    };
    /**
     * Has 4 entries; it shares its first two values with IDS_x3 and its third value, 0x7f04008f,
     * with IDS_K3.
     */
    public static final int[] IDS_q1=new int[]{
            0x01010107,
            0x7f040085,
            0x7f04008f,
            0x7f040090
    };
    /**
     * Has 124 entries (indices 0 to 123). It holds most of the values in IDS_u1 but at shifted
     * positions, because IDS_u1 has extra values in between: 0x7f0401e5 is index 36 here and index
     * 40 in IDS_u1. An index taken from one of these two arrays points to a different value in the
     * other.
     */
    public static final int[] IDS_r1=new int[]{
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f040034,
            0x7f040037,
            0x7f04005a,
            0x7f04005b,
            0x7f04005c,
            0x7f0400a4,
            0x7f040128,
            0x7f040129,
            0x7f04017f,
            0x7f0401e5,
            0x7f0401e6,
            0x7f0401e7,
            0x7f0401e8,
            0x7f0401e9,
            0x7f0401ea,
            0x7f0401eb,
            0x7f0401ec,
            0x7f0401ed,
            0x7f0401ee,
            0x7f0401ef,
            0x7f0401f0,
            0x7f0401f1,
            0x7f0401f3,
            0x7f0401f4,
            0x7f0401f5,
            0x7f0401f6,
            0x7f0401f7,
            0x7f04020c,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028a,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f040293,
            0x7f040294,
            0x7f040295,
            0x7f040296,
            0x7f040297,
            0x7f040298,
            0x7f040299,
            0x7f04029a,
            0x7f04029b,
            0x7f04029c,
            0x7f04029d,
            0x7f04029e,
            0x7f04029f,
            0x7f0402a0,
            0x7f0402a1,
            0x7f0402a2,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a6,
            0x7f0402a7,
            0x7f0402a8,
            0x7f0402a9,
            0x7f0402aa,
            0x7f0402ab,
            0x7f0402ac,
            0x7f0402af,
            0x7f0402b4,
            0x7f040342,
            0x7f040343,
            0x7f040370,
            0x7f040378,
            0x7f04037d,
            0x7f040398,
            0x7f040399,
            0x7f04039a,
            0x7f0404ca,
            0x7f0404cc,
            0x7f0404ce,
            0x7f0404e0
    };
    /**
     * Has 115 entries (indices 0 to 114), 25 starting 0x0101 and then 90 starting 0x7f04. Its
     * first value matches IDS_r1 and IDS_u1, but their second values differ, so positions line up
     * only at index 0.
     */
    public static final int[] IDS_s1=new int[]{
            0x010100c4,
            0x010100d5,
            0x010100d6,
            0x010100d7,
            0x010100d8,
            0x010100d9,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f6,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010103b3,
            0x010103b4,
            0x010103b5,
            0x010103b6,
            0x01010440,
            0x0101053b,
            0x0101053c,
            0x7f04005a,
            0x7f04005b,
            0x7f04005c,
            0x7f0400a4,
            0x7f0400cc,
            0x7f0400cd,
            0x7f0400ce,
            0x7f0400cf,
            0x7f0400d0,
            0x7f040125,
            0x7f040128,
            0x7f040129,
            0x7f0401e5,
            0x7f0401e6,
            0x7f0401e7,
            0x7f0401e8,
            0x7f0401e9,
            0x7f0401ea,
            0x7f0401eb,
            0x7f0401ec,
            0x7f0401ed,
            0x7f0401ee,
            0x7f0401ef,
            0x7f0401f0,
            0x7f0401f1,
            0x7f0401f3,
            0x7f0401f4,
            0x7f0401f5,
            0x7f0401f6,
            0x7f0401f7,
            0x7f04020c,
            0x7f04026d,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028a,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f040293,
            0x7f040294,
            0x7f040295,
            0x7f040296,
            0x7f040297,
            0x7f040298,
            0x7f040299,
            0x7f04029a,
            0x7f04029b,
            0x7f04029c,
            0x7f04029d,
            0x7f04029e,
            0x7f04029f,
            0x7f0402a0,
            0x7f0402a1,
            0x7f0402a2,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a6,
            0x7f0402a7,
            0x7f0402a8,
            0x7f0402a9,
            0x7f0402aa,
            0x7f0402ab,
            0x7f0402ac,
            0x7f0402af,
            0x7f0402b0,
            0x7f0402b4
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_t1=new int[]{
            0x7f04012b,
            0x7f04037c
    };
    /**
     * Has 122 entries (indices 0 to 121). Compared with IDS_r1 it has extra values such as
     * 0x010101b5, 0x010101b6 and 0x7f040124, and it lacks some, such as 0x7f040287, which is why
     * equal values sit at different indices in the two arrays.
     */
    public static final int[] IDS_u1=new int[]{
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010101b5,
            0x010101b6,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f040034,
            0x7f040037,
            0x7f04005a,
            0x7f04005b,
            0x7f04005c,
            0x7f0400a4,
            0x7f040124,
            0x7f040128,
            0x7f040129,
            0x7f040169,
            0x7f04017f,
            0x7f0401e5,
            0x7f0401e6,
            0x7f0401e7,
            0x7f0401e8,
            0x7f0401e9,
            0x7f0401ea,
            0x7f0401eb,
            0x7f0401ec,
            0x7f0401ed,
            0x7f0401ee,
            0x7f0401ef,
            0x7f0401f0,
            0x7f0401f1,
            0x7f0401f3,
            0x7f0401f4,
            0x7f0401f5,
            0x7f0401f6,
            0x7f0401f7,
            0x7f04020c,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040288,
            0x7f040289,
            0x7f04028a,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f040293,
            0x7f040294,
            0x7f040295,
            0x7f040296,
            0x7f040297,
            0x7f040298,
            0x7f040299,
            0x7f04029a,
            0x7f04029b,
            0x7f04029c,
            0x7f04029d,
            0x7f04029f,
            0x7f0402a0,
            0x7f0402a1,
            0x7f0402a2,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a6,
            0x7f0402a7,
            0x7f0402a8,
            0x7f0402a9,
            0x7f0402aa,
            0x7f0402ab,
            0x7f0402ac,
            0x7f0402af,
            0x7f0402b4,
            0x7f040342,
            0x7f040343,
            0x7f040370,
            0x7f040378,
            0x7f04037d,
            0x7f04039a,
            0x7f0404cc,
            0x7f0404ce
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_v1=new int[]{
            0x7f040265,
            0x7f04040a
    };
    /**
     * Has 7 entries; index 0 is the only entry of IDS_b.
     */
    public static final int[] IDS_w1=new int[]{
            0x010100b3,
            0x7f040270,
            0x7f040271,
            0x7f040272,
            0x7f0402a3,
            0x7f0402ad,
            0x7f0402ae
    };
    /**
     * Has 11 entries; the run from 0x7f040152 to 0x7f04015b leaves out 0x7f040158, which is in
     * IDS_a.
     */
    public static final int[] IDS_x1=new int[]{
            0x7f04003e,
            0x7f040152,
            0x7f040153,
            0x7f040154,
            0x7f040155,
            0x7f040156,
            0x7f040157,
            0x7f040159,
            0x7f04015a,
            0x7f04015b,
            0x7f04030d
    };
    /**
     * Has 8 entries, all starting 0x7f04.
     */
    public static final int[] IDS_y1=new int[]{
            0x7f04003c,
            0x7f04003d,
            0x7f040059,
            0x7f0400ea,
            0x7f040186,
            0x7f040209,
            0x7f0403ee,
            0x7f04048c
    };
    /**
     * Has one entry, 0x7f040197. The same value also appears in IDS_a, IDS_k, IDS_K, IDS_A1,
     * IDS_E1, IDS_C2, IDS_q4, IDS_s4, IDS_G4 and IDS_b5.
     */
    public static final int[] IDS_z1=new int[]{
            0x7f040197
    };
    /**
     * Has 7 entries; 0x7f040197 is at index 1.
     */
    public static final int[] IDS_A1=new int[]{
            0x7f0400e1,
            0x7f040197,
            0x7f0401bf,
            0x7f0401c0,
            0x7f040216,
            0x7f0403d8,
            0x7f0403dd
    };
    /**
     * Has 2 consecutive values; index 0 equals the only entry of IDS_U1.
     */
    public static final int[] IDS_B1=new int[]{
            0x7f04005d,
            0x7f04005e
    };
    /**
     * Has 17 entries; ends with 0x7f0403af, 0x7f0403c6, 0x7f0403ce and 0x7f0403d8 at indices 12 to
     * 15, followed by one more value.
     */
    public static final int[] IDS_E1=new int[]{
            0x0101000e,
            0x7f040051,
            0x7f040052,
            0x7f04006c,
            0x7f040197,
            0x7f0401a8,
            0x7f0401ce,
            0x7f0401cf,
            0x7f040216,
            0x7f040222,
            0x7f040305,
            0x7f040395,
            0x7f0403af,
            0x7f0403c6,
            0x7f0403ce,
            0x7f0403d8,
            0x7f0404d5
    };
    /**
     * Has one entry, equal to IDS_B1 index 0; the two arrays are still separate objects.
     */
    public static final int[] IDS_U1=new int[]{
            0x7f04005d
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_W1=new int[]{
            0x7f04025a,
            0x7f0402ba
    };
    /**
     * Has 7 consecutive values, from 0x7f0401fa to 0x7f040200, so index k holds 0x7f0401fa + k;
     * for example, index 6 holds 0x7f040200.
     */
    public static final int[] IDS_X1=new int[]{
            0x7f0401fa,
            0x7f0401fb,
            0x7f0401fc,
            0x7f0401fd,
            0x7f0401fe,
            0x7f0401ff,
            0x7f040200
    };
    /**
     * Has 10 entries, five starting 0x0101 then five starting 0x7f04.
     */
    public static final int[] IDS_Y1=new int[]{
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f0401f8,
            0x7f040201,
            0x7f040202,
            0x7f040203,
            0x7f0404d3
    };
    /**
     * Has 3 entries, so valid indices are 0 to 2.
     */
    public static final int[] IDS_Z1=new int[]{
            0x01010109,
            0x01010200,
            0x7f040206
    };
    /**
     * Has 3 entries; IDS_e2 is this array with the middle value removed, so 0x010100d1 is index 2
     * here but index 1 in IDS_e2.
     */
    public static final int[] IDS_d2=new int[]{
            0x01010003,
            0x010100d0,
            0x010100d1
    };
    /**
     * Has 2 entries, which equal IDS_d2 indices 0 and 2.
     */
    public static final int[] IDS_e2=new int[]{
            0x01010003,
            0x010100d1
    };
    /**
     * Has 12 entries, all starting 0x0101.
     */
    public static final int[] IDS_f2=new int[]{
            0x0101019d,
            0x0101019e,
            0x010101a1,
            0x010101a2,
            0x010101a3,
            0x010101a4,
            0x01010201,
            0x0101020b,
            0x01010510,
            0x01010511,
            0x01010512,
            0x01010513
    };
    /**
     * Has 2 entries; index 0 matches IDS_p1 index 0.
     */
    public static final int[] IDS_g2=new int[]{
            0x010101a5,
            0x01010514
    };
    /**
     * Has 14 entries, all starting 0x7f04.
     */
    public static final int[] IDS_h2=new int[]{
            0x7f040033,
            0x7f040069,
            0x7f04007f,
            0x7f04013b,
            0x7f04014f,
            0x7f040232,
            0x7f040233,
            0x7f040234,
            0x7f040235,
            0x7f04035f,
            0x7f0403b1,
            0x7f0403b2,
            0x7f0403b3,
            0x7f0404e2
    };
    /**
     * Has 7 entries, which equal IDS_M indices 14 to 20 in the same order.
     */
    public static final int[] IDS_i2=new int[]{
            0x7f0402d0,
            0x7f0402d1,
            0x7f0402d2,
            0x7f040361,
            0x7f040363,
            0x7f040364,
            0x7f040367
    };
    /**
     * Has 19 entries (indices 0 to 18): twelve starting 0x0101, then seven starting 0x7f04.
     */
    public static final int[] IDS_j2=new int[]{
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f040151,
            0x7f040208,
            0x7f040342,
            0x7f040344,
            0x7f0404ca,
            0x7f0404cc,
            0x7f0404ce
    };
    /**
     * Has 21 entries. Its first 16 values equal those of IDS_m2, but after that the two arrays are
     * shifted by one: 0x7f0404e4 is index 16 here and index 17 in IDS_m2, and 0x7f0404e8 appears
     * only here.
     */
    public static final int[] IDS_k2=new int[]{
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f040151,
            0x7f040208,
            0x7f040342,
            0x7f040344,
            0x7f0404cc,
            0x7f0404ce,
            0x7f0404e4,
            0x7f0404e5,
            0x7f0404e6,
            0x7f0404e7,
            0x7f0404e8
    };
    /**
     * Has 12 entries, all starting 0x7f04.
     */
    public static final int[] IDS_l2=new int[]{
            0x7f040151,
            0x7f04017f,
            0x7f040208,
            0x7f040263,
            0x7f040344,
            0x7f040370,
            0x7f040372,
            0x7f040373,
            0x7f040374,
            0x7f040375,
            0x7f0403e8,
            0x7f0404cc
    };
    /**
     * Has 21 entries; it starts with 0x7f0404e3 at index 16, a value IDS_k2 doesn't contain, and
     * it doesn't contain 0x7f0404e8, which IDS_k2 does.
     */
    public static final int[] IDS_m2=new int[]{
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f040151,
            0x7f040208,
            0x7f040342,
            0x7f040344,
            0x7f0404cc,
            0x7f0404ce,
            0x7f0404e3,
            0x7f0404e4,
            0x7f0404e5,
            0x7f0404e6,
            0x7f0404e7
    };
    /**
     * Has 13 entries, all starting 0x7f04.
     */
    public static final int[] IDS_n2=new int[]{
            0x7f040208,
            0x7f040344,
            0x7f040345,
            0x7f040346,
            0x7f040355,
            0x7f040357,
            0x7f040358,
            0x7f0404d0,
            0x7f0404d1,
            0x7f0404d2,
            0x7f0404dd,
            0x7f0404de,
            0x7f0404df
    };
    /**
     * Has 76 entries (indices 0 to 75), nine starting 0x0101 and then 67 starting 0x7f04, so it
     * can be indexed by every constant up to 75, which means all of them except ID_A7 to ID_D7 (67
     * to 70) fit... and in fact those fit as well, since 70 < 76.
     */
    public static final int[] IDS_o2=new int[]{
            0x010100c4,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x010103b5,
            0x010103b6,
            0x7f04005a,
            0x7f04005b,
            0x7f04005c,
            0x7f0400a4,
            0x7f040128,
            0x7f040129,
            0x7f04020c,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028a,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f040293,
            0x7f040294,
            0x7f040295,
            0x7f040296,
            0x7f040298,
            0x7f040299,
            0x7f04029a,
            0x7f04029b,
            0x7f04029c,
            0x7f04029d,
            0x7f04029e,
            0x7f04029f,
            0x7f0402a0,
            0x7f0402a1,
            0x7f0402a2,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a6,
            0x7f0402a7,
            0x7f0402a8,
            0x7f0402a9,
            0x7f0402aa,
            0x7f0402ab,
            0x7f0402ac,
            0x7f0402af,
            0x7f0402b4,
            0x7f040304,
            0x7f040308,
            0x7f04030f,
            0x7f040313
    };
    /**
     * Has 9 entries; its second value equals the only entry of IDS_P7.
     */
    public static final int[] IDS_p2=new int[]{
            0x010100af,
            0x010100c4,
            0x01010126,
            0x01010127,
            0x01010128,
            0x7f040174,
            0x7f040179,
            0x7f040309,
            0x7f0403d7
    };
    /**
     * Has 4 entries; index 0 matches the only entry of IDS_b.
     */
    public static final int[] IDS_q2=new int[]{
            0x010100b3,
            0x010100f4,
            0x010100f5,
            0x01010181
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_r2=new int[]{
            0x7f040236,
            0x7f04023a
    };
    /**
     * Has 2 consecutive values, both starting 0x0101.
     */
    public static final int[] IDS_s2=new int[]{
            0x010102ac,
            0x010102ad
    };
    /**
     * Has 4 consecutive values, so index k holds 0x7f04004a + k.
     */
    public static final int[] IDS_t2=new int[]{
            0x7f04004a,
            0x7f04004b,
            0x7f04004c,
            0x7f04004d
    };
    /**
     * Has 6 consecutive values, so index k holds 0x7f0402d3 + k; index 5 holds 0x7f0402d8.
     */
    public static final int[] IDS_u2=new int[]{
            0x7f0402d3,
            0x7f0402d4,
            0x7f0402d5,
            0x7f0402d6,
            0x7f0402d7,
            0x7f0402d8
    };
    /**
     * Has 6 entries: two starting 0x0101, then four consecutive ones starting 0x7f04.
     */
    public static final int[] IDS_v2=new int[]{
            0x01010220,
            0x0101048c,
            0x7f0403e0,
            0x7f0403e1,
            0x7f0403e2,
            0x7f0403e3
    };
    /**
     * Has 22 entries; 0x7f040197 is at index 9.
     */
    public static final int[] IDS_C2=new int[]{
            0x010100d4,
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x010101e5,
            0x7f040051,
            0x7f040052,
            0x7f040143,
            0x7f040197,
            0x7f040223,
            0x7f040225,
            0x7f040226,
            0x7f040227,
            0x7f04022a,
            0x7f04022b,
            0x7f0403af,
            0x7f0403c6,
            0x7f0403ce,
            0x7f04040d,
            0x7f04040e,
            0x7f0404b1
    };
    /**
     * Has 4 entries; its first value is also the first entry of IDS_E1, IDS_g4, IDS_Z4 and IDS_m6.
     */
    public static final int[] IDS_X2=new int[]{
            0x0101000e,
            0x7f0400aa,
            0x7f0403c3,
            0x7f0403e7
    };
    /**
     * Has 10 entries; index 0 is the only one starting 0x0101.
     */
    public static final int[] IDS_c3=new int[]{
            0x0101020d,
            0x7f04015c,
            0x7f04015d,
            0x7f04015e,
            0x7f04015f,
            0x7f040352,
            0x7f04039f,
            0x7f0404f4,
            0x7f0404f5,
            0x7f0404f6
    };
    /**
     * Has 10 entries; its first four values are the same as IDS_C2 indices 1 to 4.
     */
    public static final int[] IDS_l3=new int[]{
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x7f040247,
            0x7f040253,
            0x7f040254,
            0x7f04025b,
            0x7f04025c,
            0x7f040260
    };
    /**
     * Has 13 entries, one starting 0x0101 and then twelve starting 0x7f04.
     */
    public static final int[] IDS_w3=new int[]{
            0x010101e5,
            0x7f040094,
            0x7f0400ac,
            0x7f0400ae,
            0x7f0400af,
            0x7f0400b0,
            0x7f0400b1,
            0x7f0403af,
            0x7f0403c6,
            0x7f0403ce,
            0x7f040404,
            0x7f04040d,
            0x7f04040e
    };
    /**
     * Has 11 entries; it contains both values of IDS_K3, at indices 5 and 10, and ends with the
     * only entry of IDS_s5.
     */
    public static final int[] IDS_x3=new int[]{
            0x01010107,
            0x7f040085,
            0x7f040087,
            0x7f040089,
            0x7f04008a,
            0x7f04008f,
            0x7f0400a3,
            0x7f0400b3,
            0x7f0401ab,
            0x7f0401b1,
            0x7f0404d7
    };
    /**
     * Has 2 consecutive values, so valid indices are 0 and 1.
     */
    public static final int[] IDS_I3=new int[]{
            0x7f040405,
            0x7f040406
    };
    /**
     * Has 5 entries, all starting 0x7f04.
     */
    public static final int[] IDS_J3=new int[]{
            0x7f040175,
            0x7f040177,
            0x7f040178,
            0x7f04017a,
            0x7f04026b
    };
    /**
     * Has 2 entries, which equal IDS_x3 indices 5 and 10.
     */
    public static final int[] IDS_K3=new int[]{
            0x7f04008f,
            0x7f0404d7
    };
    /**
     * Has 2 entries. The same adjacent pair also occurs in IDS_M, IDS_o0, IDS_E1, IDS_C2, IDS_w3,
     * IDS_s4, IDS_T4, IDS_U4, IDS_b5 and IDS_m6, each time at its own index.
     */
    public static final int[] IDS_N3=new int[]{
            0x7f0403c6,
            0x7f0403ce
    };
    /**
     * Has 6 entries, two runs of three consecutive values.
     */
    public static final int[] IDS_Q3=new int[]{
            0x7f04048f,
            0x7f040490,
            0x7f040491,
            0x7f0404c3,
            0x7f0404c4,
            0x7f0404c5
    };
    /**
     * Has 3 entries; it differs from IDS_V3 only at index 0, so indices 1 and 2 give the same
     * values in both.
     */
    public static final int[] IDS_R3=new int[]{
            0x010104b6,
            0x0101057f,
            0x7f0402b9
    };
    /**
     * Has 3 entries; index 0 is 0x01010034 here, where IDS_R3 has a different value.
     */
    public static final int[] IDS_V3=new int[]{
            0x01010034,
            0x0101057f,
            0x7f0402b9
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_Z3=new int[]{
            0x7f0400d5,
            0x7f040264
    };
    /**
     * Has 5 entries, all starting 0x7f04.
     */
    public static final int[] IDS_a4=new int[]{
            0x7f0402cc,
            0x7f0402ce,
            0x7f04034b,
            0x7f040416,
            0x7f0404a3
    };
    /**
     * Has 6 entries; five of them also appear in IDS_h4, but shifted, with 0x0101000e at index 0
     * here and index 1 there. Its last value, 0x010101e0, is not in IDS_h4.
     */
    public static final int[] IDS_g4=new int[]{
            0x0101000e,
            0x010100d0,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e0
    };
    /**
     * Has 23 entries (indices 0 to 22): thirteen starting 0x0101, then ten starting 0x7f04.
     */
    public static final int[] IDS_h4=new int[]{
            0x01010002,
            0x0101000e,
            0x010100d0,
            0x01010106,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e1,
            0x010101e2,
            0x010101e3,
            0x010101e4,
            0x010101e5,
            0x0101026f,
            0x7f04000f,
            0x7f040023,
            0x7f040025,
            0x7f040032,
            0x7f04012c,
            0x7f04022a,
            0x7f04022b,
            0x7f040354,
            0x7f0403d5,
            0x7f0404b9
    };
    /**
     * Has 9 entries; indices 1 to 6 hold six consecutive values, from 0x0101012c to 0x01010131.
     */
    public static final int[] IDS_i4=new int[]{
            0x010100ae,
            0x0101012c,
            0x0101012d,
            0x0101012e,
            0x0101012f,
            0x01010130,
            0x01010131,
            0x7f040394,
            0x7f04040f
    };
    /**
     * Has 6 consecutive values, so index k holds 0x7f040314 + k.
     */
    public static final int[] IDS_j4=new int[]{
            0x7f040314,
            0x7f040315,
            0x7f040316,
            0x7f040317,
            0x7f040318,
            0x7f040319
    };
    /**
     * Has 10 entries, all starting 0x7f04.
     */
    public static final int[] IDS_k4=new int[]{
            0x7f040034,
            0x7f040037,
            0x7f04017f,
            0x7f040341,
            0x7f040343,
            0x7f040370,
            0x7f040398,
            0x7f040399,
            0x7f04039a,
            0x7f0404cc
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_l4=new int[]{
            0x7f040356,
            0x7f040359
    };
    /**
     * Has 6 entries, all starting 0x7f04.
     */
    public static final int[] IDS_m4=new int[]{
            0x7f04003a,
            0x7f040150,
            0x7f04026d,
            0x7f04031a,
            0x7f040342,
            0x7f0403d9
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_n4=new int[]{
            0x7f040160,
            0x7f04026e
    };
    /**
     * Has 3 consecutive values, so index k holds 0x7f040447 + k.
     */
    public static final int[] IDS_o4=new int[]{
            0x7f040447,
            0x7f040448,
            0x7f040449
    };
    /**
     * Has 5 entries; its third value matches IDS_p1 index 0 and IDS_g2 index 0.
     */
    public static final int[] IDS_p4=new int[]{
            0x01010155,
            0x01010159,
            0x010101a5,
            0x7f0402cf,
            0x7f0403c6
    };
    /**
     * Has 14 entries; 0x7f040197 is at index 1.
     */
    public static final int[] IDS_q4=new int[]{
            0x7f040051,
            0x7f040197,
            0x7f040245,
            0x7f040246,
            0x7f04024b,
            0x7f04024c,
            0x7f040250,
            0x7f040251,
            0x7f040252,
            0x7f04025e,
            0x7f04025f,
            0x7f040260,
            0x7f040269,
            0x7f04030a
    };
    /**
     * Has 5 entries, all starting 0x7f04.
     */
    public static final int[] IDS_r4=new int[]{
            0x7f04020f,
            0x7f04024e,
            0x7f04030c,
            0x7f040361,
            0x7f040367
    };
    /**
     * Has 35 entries (indices 0 to 34), so the uppercase 0-suffix run can't be used on it past
     * ID_Y0 = 35... in fact ID_Y0 = 35 is already one past its last index, 34.
     */
    public static final int[] IDS_s4=new int[]{
            0x010100b3,
            0x010100d4,
            0x010100dd,
            0x0101011f,
            0x7f04006f,
            0x7f040177,
            0x7f040178,
            0x7f04018c,
            0x7f040197,
            0x7f04020f,
            0x7f040246,
            0x7f040248,
            0x7f04024a,
            0x7f04024b,
            0x7f04024c,
            0x7f04024d,
            0x7f040252,
            0x7f040253,
            0x7f040254,
            0x7f040255,
            0x7f040256,
            0x7f040257,
            0x7f040258,
            0x7f040259,
            0x7f04025d,
            0x7f040260,
            0x7f040261,
            0x7f04030a,
            0x7f0403c6,
            0x7f0403ce,
            0x7f040410,
            0x7f040411,
            0x7f040412,
            0x7f040413,
            0x7f0404ba
    };
    /**
     * Has 2 entries, so valid indices are 0 and 1.
     */
    public static final int[] IDS_t4=new int[]{
            0x7f0400d2,
            0x7f040446
    };
    /**
     * Has 19 entries; indices 11 to 15 hold five consecutive values, from 0x7f0403f2 to
     * 0x7f0403f6.
     */
    public static final int[] IDS_u4=new int[]{
            0x7f04003f,
            0x7f04017c,
            0x7f04017d,
            0x7f04017e,
            0x7f0402b8,
            0x7f040300,
            0x7f040307,
            0x7f040347,
            0x7f040350,
            0x7f04035b,
            0x7f0403b0,
            0x7f0403f2,
            0x7f0403f3,
            0x7f0403f4,
            0x7f0403f5,
            0x7f0403f6,
            0x7f0404bb,
            0x7f0404bc,
            0x7f0404bd
    };
    /**
     * Has 3 entries, so valid indices are 0 to 2.
     */
    public static final int[] IDS_v4=new int[]{
            0x01010176,
            0x010102c9,
            0x7f04035e
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_w4=new int[]{
            0x7f040401
    };
    /**
     * Has 5 entries; the last, 0x7f0404e0, is also the last entry of IDS_r1.
     */
    public static final int[] IDS_x4=new int[]{
            0x010100dc,
            0x0101031f,
            0x7f040297,
            0x7f040342,
            0x7f0404e0
    };
    /**
     * Has one entry, equal to IDS_j1 index 1.
     */
    public static final int[] IDS_y4=new int[]{
            0x7f0402ef
    };
    public static final int[] IDS_A4=new int[]{
            0x7f040311,
            0x7f0404d8
    };
    public static final int[] IDS_B4=new int[]{
            0x7f040360,
            0x7f040366
    };
    /**
     * Has 12 entries; indices 3 to 7 hold five consecutive values, from 0x7f0401d0 to 0x7f0401d4.
     */
    public static final int[] IDS_C4=new int[]{
            0x010100c4,
            0x010100eb,
            0x010100f1,
            0x7f0401d0,
            0x7f0401d1,
            0x7f0401d2,
            0x7f0401d3,
            0x7f0401d4,
            0x7f04026f,
            0x7f0403ad,
            0x7f0403ed,
            0x7f0403f8
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_D4=new int[]{
            0x7f04023f
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_E4=new int[]{
            0x7f040064
    };
    /**
     * Has 12 entries; 0x7f040197 is at index 5.
     */
    public static final int[] IDS_G4=new int[]{
            0x01010034,
            0x0101014f,
            0x01010150,
            0x7f040161,
            0x7f040163,
            0x7f040197,
            0x7f040205,
            0x7f040217,
            0x7f04034b,
            0x7f04040d,
            0x7f04040e,
            0x7f0404a1
    };
    /**
     * Has 27 entries (indices 0 to 26), seven starting 0x0101 then twenty starting 0x7f04.
     */
    public static final int[] IDS_H4=new int[]{
            0x01010034,
            0x010100da,
            0x0101011f,
            0x0101014f,
            0x01010150,
            0x01010220,
            0x01010264,
            0x7f040035,
            0x7f040036,
            0x7f040041,
            0x7f0400d7,
            0x7f040122,
            0x7f040162,
            0x7f04020b,
            0x7f04020f,
            0x7f040217,
            0x7f04022c,
            0x7f04026c,
            0x7f04039b,
            0x7f04039c,
            0x7f0403b9,
            0x7f0403ba,
            0x7f0403bb,
            0x7f040414,
            0x7f04041d,
            0x7f0404d6,
            0x7f0404e1
    };
    /**
     * Has 10 entries: five consecutive values up to 0x7f040142, then, with 0x7f040143 left out,
     * five more from 0x7f040144.
     */
    public static final int[] IDS_I4=new int[]{
            0x7f04013e,
            0x7f04013f,
            0x7f040140,
            0x7f040141,
            0x7f040142,
            0x7f040144,
            0x7f040145,
            0x7f040146,
            0x7f040147,
            0x7f040148
    };
    /**
     * Has 11 entries; its first seven values run consecutively from 0x7f040133 to 0x7f040139.
     */
    public static final int[] IDS_T4=new int[]{
            0x7f040133,
            0x7f040134,
            0x7f040135,
            0x7f040136,
            0x7f040137,
            0x7f040138,
            0x7f040139,
            0x7f0403c6,
            0x7f0403ce,
            0x7f04040d,
            0x7f04040e
    };
    /**
     * Has 7 entries; indices 0 to 4 equal IDS_M indices 0 to 4.
     */
    public static final int[] IDS_U4=new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f040051,
            0x7f04005f,
            0x7f0403c6,
            0x7f0403ce
    };
    /**
     * Has 23 entries (indices 0 to 22): five starting 0x0101, then eighteen starting 0x7f04.
     */
    public static final int[] IDS_Z4=new int[]{
            0x0101000e,
            0x01010024,
            0x01010146,
            0x010102de,
            0x010102df,
            0x7f04020d,
            0x7f04020e,
            0x7f040267,
            0x7f040268,
            0x7f040312,
            0x7f04048d,
            0x7f04048e,
            0x7f040492,
            0x7f040493,
            0x7f040494,
            0x7f040498,
            0x7f040499,
            0x7f04049a,
            0x7f04049e,
            0x7f0404bf,
            0x7f0404c0,
            0x7f0404c1,
            0x7f0404c6
    };
    /**
     * Has 3 consecutive values, so index k holds 0x7f0403ea + k.
     */
    public static final int[] IDS_a5=new int[]{
            0x7f0403ea,
            0x7f0403eb,
            0x7f0403ec
    };
    /**
     * Has 10 entries; 0x7f040197 is at index 6.
     */
    public static final int[] IDS_b5=new int[]{
            0x0101011f,
            0x7f040024,
            0x7f040038,
            0x7f04004e,
            0x7f040051,
            0x7f040052,
            0x7f040197,
            0x7f040301,
            0x7f0403c6,
            0x7f0403ce
    };
    /**
     * Has 5 entries; it ends with 0x7f040380, a value that IDS_a and IDS_I7 also hold.
     */
    public static final int[] IDS_m5=new int[]{
            0x010100b2,
            0x01010176,
            0x0101017b,
            0x01010262,
            0x7f040380
    };
    /**
     * Has 2 entries; index 1 equals IDS_M7 index 0.
     */
    public static final int[] IDS_n5=new int[]{
            0x010100d0,
            0x7f04012a
    };
    /**
     * Has the same six values in the same order as IDS_h, so any index from 0 to 5 reads the same
     * value from both.
     */
    public static final int[] IDS_o5=new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    /**
     * Has one entry, equal to IDS_j index 0 and IDS_i index 1.
     */
    public static final int[] IDS_p5=new int[]{
            0x01010199
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_q5=new int[]{
            0x7f040164
    };
    /**
     * Has 14 entries, three starting 0x0101 and then eleven starting 0x7f04.
     */
    public static final int[] IDS_r5=new int[]{
            0x01010124,
            0x01010125,
            0x01010142,
            0x7f0403db,
            0x7f0403f1,
            0x7f040421,
            0x7f040422,
            0x7f040426,
            0x7f040495,
            0x7f040496,
            0x7f040497,
            0x7f0404be,
            0x7f0404c8,
            0x7f0404c9
    };
    /**
     * Has one entry, equal to the last entry of both IDS_x3 and IDS_K3.
     */
    public static final int[] IDS_s5=new int[]{
            0x7f0404d7
    };
    /**
     * Has 3 entries, all starting 0x0101.
     */
    public static final int[] IDS_t5=new int[]{
            0x01010002,
            0x010100f2,
            0x0101014f
    };
    /**
     * Has 27 entries: 22 consecutive values from 0x7f040429 to 0x7f04043e, then five more from
     * which 0x7f04043f and 0x7f040442 are left out. So index k equals 0x7f040429 + k only for k up
     * to 21.
     */
    public static final int[] IDS_u5=new int[]{
            0x7f040429,
            0x7f04042a,
            0x7f04042b,
            0x7f04042c,
            0x7f04042d,
            0x7f04042e,
            0x7f04042f,
            0x7f040430,
            0x7f040431,
            0x7f040432,
            0x7f040433,
            0x7f040434,
            0x7f040435,
            0x7f040436,
            0x7f040437,
            0x7f040438,
            0x7f040439,
            0x7f04043a,
            0x7f04043b,
            0x7f04043c,
            0x7f04043d,
            0x7f04043e,
            0x7f040440,
            0x7f040441,
            0x7f040443,
            0x7f040444,
            0x7f040445
    };
    /**
     * Has 16 entries; indices 12 to 15 hold the same values as IDS_u indices 16, 17, 20 and 21.
     */
    public static final int[] IDS_W5=new int[]{
            0x01010095,
            0x01010096,
            0x01010097,
            0x01010098,
            0x0101009a,
            0x0101009b,
            0x01010161,
            0x01010162,
            0x01010163,
            0x01010164,
            0x010103ac,
            0x01010585,
            0x7f0401f9,
            0x7f040202,
            0x7f04044a,
            0x7f040481
    };
    /**
     * Has one entry, so only index 0 is valid.
     */
    public static final int[] IDS_k6=new int[]{
            0x7f04047c
    };
    /**
     * Has 71 entries (indices 0 to 70), so the largest int constant in the class, 70, is exactly
     * its last index, and any larger index would throw.
     */
    public static final int[] IDS_m6=new int[]{
            0x0101000e,
            0x0101009a,
            0x0101011f,
            0x0101013f,
            0x01010150,
            0x01010157,
            0x0101015a,
            0x7f040074,
            0x7f040075,
            0x7f040076,
            0x7f040077,
            0x7f040078,
            0x7f040079,
            0x7f04007a,
            0x7f04007b,
            0x7f04007c,
            0x7f04007d,
            0x7f04007e,
            0x7f040149,
            0x7f04014a,
            0x7f04014b,
            0x7f04014c,
            0x7f04014d,
            0x7f04014e,
            0x7f04019e,
            0x7f04019f,
            0x7f0401a0,
            0x7f0401a1,
            0x7f0401a2,
            0x7f0401a3,
            0x7f0401a4,
            0x7f0401a5,
            0x7f0401ac,
            0x7f0401ad,
            0x7f0401ae,
            0x7f0401af,
            0x7f0401b0,
            0x7f0401b2,
            0x7f0401b3,
            0x7f0401b6,
            0x7f040211,
            0x7f040212,
            0x7f040213,
            0x7f040214,
            0x7f04021a,
            0x7f04021b,
            0x7f04021c,
            0x7f04021d,
            0x7f04036b,
            0x7f04036c,
            0x7f04036d,
            0x7f04036e,
            0x7f04036f,
            0x7f040379,
            0x7f04037a,
            0x7f04037b,
            0x7f040391,
            0x7f040392,
            0x7f040393,
            0x7f0403c6,
            0x7f0403ce,
            0x7f0403fa,
            0x7f0403fb,
            0x7f0403fc,
            0x7f0403fd,
            0x7f0403fe,
            0x7f0403ff,
            0x7f040400,
            0x7f04041a,
            0x7f04041b,
            0x7f04041c
    };
    /**
     * Has 3 entries; index 0 is 0x01010034, the shared first value of several arrays.
     */
    public static final int[] IDS_E7=new int[]{
            0x01010034,
            0x7f0401a6,
            0x7f0401a7
    };
    /**
     * Has 30 entries (indices 0 to 29); indices 5 to 10 hold 0x7f04012d to 0x7f040132, the same
     * six values that fill IDS_a indices 3 to 8.
     */
    public static final int[] IDS_I7=new int[]{
            0x010100af,
            0x01010140,
            0x7f040086,
            0x7f0400df,
            0x7f0400e0,
            0x7f04012d,
            0x7f04012e,
            0x7f04012f,
            0x7f040130,
            0x7f040131,
            0x7f040132,
            0x7f0402cb,
            0x7f0402cd,
            0x7f040302,
            0x7f04030a,
            0x7f040349,
            0x7f04034a,
            0x7f040380,
            0x7f040415,
            0x7f040417,
            0x7f040418,
            0x7f0404a2,
            0x7f0404a6,
            0x7f0404a7,
            0x7f0404a8,
            0x7f0404a9,
            0x7f0404aa,
            0x7f0404ab,
            0x7f0404ad,
            0x7f0404ae
    };
    /**
     * Has 8 entries, seven starting 0x0101 and then one starting 0x7f04.
     */
    public static final int[] IDS_J7=new int[]{
            0x01010034,
            0x01010098,
            0x010100d5,
            0x010100f6,
            0x0101013f,
            0x01010140,
            0x0101014f,
            0x7f040051
    };
    /**
     * Has 12 entries; its first nine values are consecutive, from 0x01010320 to 0x01010328.
     */
    public static final int[] IDS_K7=new int[]{
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f0404ca
    };
    /**
     * Has 11 entries; index 0 is the only value starting 0x0101.
     */
    public static final int[] IDS_L7=new int[]{
            0x010100d0,
            0x7f040047,
            0x7f040126,
            0x7f040127,
            0x7f040191,
            0x7f04026e,
            0x7f04033f,
            0x7f040370,
            0x7f0403f9,
            0x7f0404cb,
            0x7f0404cd
    };
    /**
     * Has 5 entries; indices 1 to 4 hold four consecutive values, from 0x7f0403a8 to 0x7f0403ab.
     */
    public static final int[] IDS_M7=new int[]{
            0x7f04012a,
            0x7f0403a8,
            0x7f0403a9,
            0x7f0403aa,
            0x7f0403ab
    };
    /**
     * Has 5 entries; 0x01010000 at index 0 is the smallest value in any array here.
     */
    public static final int[] IDS_N7=new int[]{
            0x01010000,
            0x010100da,
            0x7f040362,
            0x7f040365,
            0x7f04048b
    };
    /**
     * Has 3 entries; indices 1 and 2 hold the same consecutive pair that also appears in IDS_E1
     * and IDS_C2.
     */
    public static final int[] IDS_O7=new int[]{
            0x010100d4,
            0x7f040051,
            0x7f040052
    };
    /**
     * Has one entry, which is also index 0 of IDS_r1, IDS_s1, IDS_u1, IDS_o2 and IDS_C4, and index
     * 1 of IDS_p2.
     */
    public static final int[] IDS_P7=new int[]{
            0x010100c4
    };
    /**
     * Has 3 entries, all starting 0x0101; its second value also appears in IDS_g and IDS_t5.
     */
    public static final int[] IDS_Q7=new int[]{
            0x010100d0,
            0x010100f2,
            0x010100f3
    };
}
