/*
 * Holds attribute id arrays alongside int constants that give zero-based positions into them, so
 * code can fetch one attribute's slot by a fixed name instead of searching an array. There are no
 * methods: the constants and the arrays are separate static fields, and a constant only has
 * meaning against the array it is read with. Small values such as 0 and 1 recur under many names
 * because positions are counted per array. Nothing runs when the class loads except building the
 * arrays during class initialization.
 */
package app.resources2;

// Styleable attribute id arrays and the index constants into them.
public final class ResourceIds {
  /**
   * Every int field here is a constant expression, so it can be a switch case label, and reading
   * one never triggers initialization of this class. Other classes that read one keep the value
   * they were built with until they are rebuilt. A value of 24 names the twenty-fifth entry of the
   * array it is used with, and using it on an array of 24 or fewer entries throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int A0 = 24;
  /**
   * A3 shares the value 1 with D3, E, G3 and many others; equal values name the same position in
   * different arrays and imply nothing shared between those arrays.
   */
  public static final int A3 = 1;
  public static final int A4 = 9;
  /**
   * A5 to G5 step from 4 to 10, then H5 is 12 and I5 is 14, so positions 11 and 13 have no name in
   * this run.
   */
  public static final int A5 = 4;
  /**
   * A6 continues the lowercase run that begins with a6 at 14 and reaches z6 at 39. The run goes on
   * to U6 at 62 with 53 and 54 left out, since M6 is 52 and N6 is 55. An index of 62 fits only an
   * array of at least 63 entries.
   */
  public static final int A6 = 40;
  public static final int B0 = 25;
  public static final int B5 = 5;
  public static final int B6 = 41;
  public static final int C0 = 26;
  public static final int C3 = 0;
  public static final int C5 = 6;
  public static final int C6 = 42;
  /**
   * D through J count 0 to 6 without a gap; K, L and M are arrays, and N restarts the count at 0.
   */
  public static final int D = 0;
  public static final int D0 = 27;
  public static final int D3 = 1;
  public static final int D5 = 7;
  public static final int D6 = 43;
  public static final int E = 1;
  public static final int E0 = 28;
  public static final int E2 = 0;
  public static final int E5 = 8;
  public static final int E6 = 44;
  public static final int F = 2;
  public static final int F0 = 29;
  public static final int F3 = 0;
  /**
   * F4 to M4 count 0 to 7, while A4 is 9, so 8 has no name among these uppercase constants.
   */
  public static final int F4 = 0;
  public static final int F5 = 9;
  public static final int F6 = 45;
  public static final int G = 3;
  public static final int G0 = 30;
  public static final int G2 = 0;
  public static final int G3 = 1;
  public static final int G4 = 1;
  public static final int G5 = 10;
  public static final int G6 = 46;
  public static final int H = 4;
  public static final int H0 = 31;
  public static final int H2 = 1;
  public static final int H4 = 2;
  public static final int H5 = 12;
  public static final int H6 = 47;
  public static final int I = 5;
  public static final int I0 = 32;
  public static final int I2 = 2;
  public static final int I3 = 0;
  public static final int I4 = 3;
  public static final int I5 = 14;
  public static final int I6 = 48;
  public static final int J = 6;
  public static final int J0 = 33;
  public static final int J2 = 3;
  public static final int J3 = 1;
  public static final int J4 = 4;
  public static final int J6 = 49;
  public static final int K0 = 34;
  public static final int K2 = 4;
  public static final int K3 = 2;
  public static final int K4 = 5;
  public static final int K5 = 0;
  public static final int K6 = 50;
  public static final int L0 = 35;
  public static final int L1 = 0;
  public static final int L2 = 5;
  public static final int L4 = 6;
  public static final int L6 = 51;
  public static final int M0 = 36;
  public static final int M1 = 1;
  public static final int M2 = 6;
  public static final int M3 = 0;
  public static final int M4 = 7;
  /**
   * K5 and M5 are both 0, and N5 through Z5 then count on from 1 to 13.
   */
  public static final int M5 = 0;
  public static final int M6 = 52;
  /**
   * N through Y count 0 to 11 without a gap, covering the first twelve positions of whatever array
   * they are used with, which must then hold at least 12 entries.
   */
  public static final int N = 0;
  public static final int N0 = 37;
  public static final int N2 = 7;
  public static final int N3 = 1;
  public static final int N5 = 1;
  public static final int N6 = 55;
  public static final int O = 1;
  /**
   * O0 is 39 while N0 is 37, so 38 has no name in the run that starts with c0 at 0; P0 and Q0
   * carry it on to 41.
   */
  public static final int O0 = 39;
  /**
   * O1 through Z1 count 0 to 11, the same span as the single-letter N through Y.
   */
  public static final int O1 = 0;
  public static final int O2 = 8;
  public static final int O3 = 2;
  public static final int O5 = 2;
  public static final int O6 = 56;
  public static final int P = 2;
  public static final int P0 = 40;
  public static final int P1 = 1;
  public static final int P2 = 9;
  public static final int P5 = 3;
  public static final int P6 = 57;
  public static final int Q = 3;
  public static final int Q0 = 41;
  public static final int Q1 = 2;
  public static final int Q2 = 10;
  public static final int Q3 = 0;
  public static final int Q5 = 4;
  public static final int Q6 = 58;
  public static final int R = 4;
  public static final int R1 = 3;
  public static final int R2 = 11;
  public static final int R5 = 5;
  public static final int R6 = 59;
  public static final int S = 5;
  /**
   * S0 through Y0 count 0 to 6; c0 then restarts at 0 for a separate, longer run.
   */
  public static final int S0 = 0;
  public static final int S1 = 4;
  public static final int S2 = 12;
  public static final int S5 = 6;
  public static final int S6 = 60;
  public static final int T = 6;
  public static final int T0 = 1;
  public static final int T1 = 5;
  public static final int T2 = 13;
  public static final int T5 = 7;
  public static final int T6 = 61;
  public static final int U = 7;
  public static final int U0 = 2;
  public static final int U1 = 6;
  public static final int U2 = 14;
  public static final int U5 = 8;
  public static final int U6 = 62;
  public static final int V = 8;
  public static final int V0 = 3;
  public static final int V1 = 7;
  public static final int V2 = 15;
  public static final int V5 = 9;
  public static final int W = 9;
  public static final int W0 = 4;
  public static final int W1 = 8;
  public static final int W2 = 16;
  /**
   * W4 through Z4 count 0 to 3.
   */
  public static final int W4 = 0;
  public static final int W5 = 10;
  /**
   * W6, X6 and Y6 restart at 0, 1 and 2, apart from the a6 run that starts at 14.
   */
  public static final int W6 = 0;
  public static final int X = 10;
  public static final int X0 = 5;
  public static final int X1 = 9;
  /**
   * G2 through W2 count 0 to 16, and X2 jumps to 19, so 17 and 18 carry no name in this run; Y2
   * follows at 20.
   */
  public static final int X2 = 19;
  public static final int X4 = 1;
  public static final int X5 = 11;
  public static final int X6 = 1;
  public static final int Y = 11;
  public static final int Y0 = 6;
  public static final int Y1 = 10;
  public static final int Y2 = 20;
  public static final int Y4 = 2;
  public static final int Y5 = 12;
  public static final int Y6 = 2;
  public static final int Z1 = 11;
  public static final int Z4 = 3;
  public static final int Z5 = 13;
  public static final int a1 = 0;
  /**
   * a2, b2 and c2 hold 12, 15 and 16, leaving 13 and 14 unnamed between a2 and b2.
   */
  public static final int a2 = 12;
  public static final int a3 = 0;
  public static final int a5 = 4;
  public static final int a6 = 14;
  public static final int b2 = 15;
  public static final int b3 = 1;
  public static final int b5 = 5;
  public static final int b6 = 15;
  /**
   * c0 through z0 count 0 to 23, and the uppercase A0 to Q0 carry on from 24. The run therefore
   * spans positions 0 to 41 except 38, and it needs an array of at least 42 entries.
   */
  public static final int c0 = 0;
  public static final int c1 = 0;
  public static final int c2 = 16;
  public static final int c3 = 2;
  public static final int c5 = 6;
  public static final int c6 = 16;
  public static final int d0 = 1;
  public static final int d1 = 1;
  public static final int d5 = 7;
  public static final int d6 = 17;
  public static final int e0 = 2;
  public static final int e2 = 0;
  public static final int e3 = 1;
  public static final int e5 = 8;
  public static final int e6 = 18;
  public static final int f0 = 3;
  /**
   * f1 through v1 count 0 to 16 without a gap.
   */
  public static final int f1 = 0;
  public static final int f3 = 2;
  public static final int f5 = 9;
  public static final int f6 = 19;
  public static final int g0 = 4;
  public static final int g1 = 1;
  public static final int g2 = 0;
  public static final int g3 = 3;
  public static final int g5 = 10;
  public static final int g6 = 20;
  public static final int h0 = 5;
  public static final int h1 = 2;
  public static final int h2 = 1;
  public static final int h3 = 4;
  public static final int h5 = 11;
  public static final int h6 = 21;
  public static final int i0 = 6;
  public static final int i1 = 3;
  public static final int i3 = 5;
  public static final int i4 = 0;
  public static final int i5 = 12;
  public static final int i6 = 22;
  public static final int j0 = 7;
  public static final int j1 = 4;
  public static final int j3 = 6;
  public static final int j5 = 13;
  public static final int j6 = 23;
  public static final int k0 = 8;
  public static final int k1 = 5;
  public static final int k3 = 7;
  public static final int k5 = 14;
  public static final int k6 = 24;
  public static final int l = 0;
  public static final int l0 = 9;
  public static final int l1 = 6;
  public static final int l2 = 0;
  public static final int l3 = 8;
  public static final int l5 = 15;
  public static final int l6 = 25;
  public static final int m = 1;
  public static final int m0 = 10;
  public static final int m1 = 7;
  public static final int m2 = 1;
  public static final int m5 = 16;
  public static final int m6 = 26;
  public static final int n = 2;
  public static final int n0 = 11;
  public static final int n1 = 8;
  public static final int n2 = 2;
  /**
   * n3 through w3 count 0 to 9 without a gap.
   */
  public static final int n3 = 0;
  public static final int n5 = 17;
  public static final int n6 = 27;
  public static final int o = 3;
  public static final int o0 = 12;
  public static final int o1 = 9;
  public static final int o3 = 1;
  public static final int o4 = 0;
  public static final int o5 = 18;
  public static final int o6 = 28;
  public static final int p = 4;
  public static final int p0 = 13;
  public static final int p1 = 10;
  public static final int p3 = 2;
  public static final int p5 = 19;
  public static final int p6 = 29;
  public static final int q = 5;
  public static final int q0 = 14;
  public static final int q1 = 11;
  public static final int q3 = 3;
  public static final int q5 = 20;
  public static final int q6 = 30;
  public static final int r = 6;
  public static final int r0 = 15;
  public static final int r1 = 12;
  public static final int r3 = 4;
  /**
   * r4 through z4 count 0 to 8 without a gap.
   */
  public static final int r4 = 0;
  public static final int r5 = 21;
  public static final int r6 = 31;
  public static final int s = 7;
  public static final int s0 = 16;
  public static final int s1 = 13;
  public static final int s3 = 5;
  public static final int s4 = 1;
  public static final int s5 = 22;
  public static final int s6 = 32;
  public static final int t0 = 17;
  public static final int t1 = 14;
  public static final int t3 = 6;
  public static final int t4 = 2;
  public static final int t5 = 23;
  public static final int t6 = 33;
  public static final int u0 = 18;
  public static final int u1 = 15;
  public static final int u3 = 7;
  public static final int u4 = 3;
  public static final int u5 = 24;
  public static final int u6 = 34;
  public static final int v = 0;
  public static final int v0 = 19;
  public static final int v1 = 16;
  public static final int v3 = 8;
  public static final int v4 = 4;
  public static final int v6 = 35;
  public static final int w = 1;
  public static final int w0 = 20;
  public static final int w3 = 9;
  public static final int w4 = 5;
  /**
   * w5, x5, y5 and z5 count 0 to 3, and a5 through u5 continue from 4 to 24, giving 25 names for
   * positions 0 to 24.
   */
  public static final int w5 = 0;
  public static final int w6 = 36;
  public static final int x0 = 21;
  public static final int x1 = 0;
  public static final int x4 = 6;
  public static final int x5 = 1;
  public static final int x6 = 37;
  public static final int y0 = 22;
  public static final int y1 = 1;
  public static final int y4 = 7;
  public static final int y5 = 2;
  public static final int y6 = 38;
  public static final int z0 = 23;
  public static final int z3 = 0;
  public static final int z4 = 8;
  public static final int z5 = 3;
  public static final int z6 = 39;

  /**
   * Arrays are created once, when the class is initialized; the first read of any array field
   * causes that if nothing has already. final fixes only the reference, so writing an element
   * through one of these fields changes it for every reader of that field. a holds 29 ids in
   * ascending numeric order, so its positions run 0 to 28, and inserting an id anywhere would move
   * every later id up one position.
   */
  public static final int[] a = {
      2130903103, 2130903111, 2130903112, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274,
      2130903275, 2130903311, 2130903334, 2130903335, 2130903368, 2130903456, 2130903462, 2130903468,
      2130903469, 2130903529, 2130903544, 2130903563, 2130903678, 2130903876, 2130903919, 2130903930,
      2130903931, 2130904020, 2130904023, 2130904113, 2130904123
  };

  /**
   * Its one id also opens G1 and z2, where it again sits at position 0; 0 is the only index b
   * accepts.
   */
  public static final int[] b = {
      16842931
  };

  /**
   * Its id also leads a0, so position 0 means the same id in c and a0, but the same id sits at
   * position 3 in a7.
   */
  public static final int[] c = {
      16843071
  };

  /**
   * Empty: its length is 0, so every index throws ArrayIndexOutOfBoundsException, and a loop over
   * it runs zero times.
   */
  public static final int[] d = {};

  /**
   * Five of e's six ids also appear in a, at other positions. For example, 2130904123 is position
   * 5 in e but position 28, the last, in a. 2130903229 is the only id of e that a lacks.
   */
  public static final int[] e = {
      2130903103, 2130903111, 2130903229, 2130903456, 2130904023, 2130904123
  };

  public static final int[] f = {
      2130903388, 2130903550
  };

  /**
   * The smallest id, 16842994, comes first and the seven larger ids follow, so ascending order
   * puts it at position 0; valid indices are 0 to 7.
   */
  public static final int[] g = {
      16842994, 2130903159, 2130903160, 2130903665, 2130903666, 2130903872, 2130903980, 2130903982
  };

  /**
   * P4 holds the same six ids in the same order, yet the two fields are distinct array objects. h
   * == P4 is false, Arrays.equals(h, P4) is true, and writing an element of one leaves the other
   * unchanged.
   */
  public static final int[] h = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  public static final int[] i = {
      16842960, 16843161
  };

  /**
   * 16843161 is position 1 in i but position 0 here and in Q4, so the same id needs a different
   * index depending on the array.
   */
  public static final int[] j = {
      16843161, 16843849, 16843850, 16843851
  };

  public static final int[] k = {
      16842964, 16843919, 16844096, 2130903368, 2130903389, 2130903655, 2130903656, 2130904013
  };

  public static final int[] t = {
      2130904005, 2130904006, 2130904010, 2130904011
  };

  public static final int[] u = {
      2130903653, 2130903654
  };

  public static final int[] x = {
      16843033, 2130903996, 2130904111, 2130904112
  };

  public static final int[] y = {
      16843074, 2130904107, 2130904108, 2130904109
  };

  public static final int[] z = {
      16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * A opens with 16842804, which also opens z, b0, L3, V6 and a7; each of them holds it at
   * position 0.
   */
  public static final int[] A = {
      16842804, 2130903096, 2130903097, 2130903098, 2130903099, 2130903100, 2130903352, 2130903353,
      2130903354, 2130903355, 2130903357, 2130903358, 2130903359, 2130903360, 2130903412, 2130903434,
      2130903443, 2130903585, 2130903658, 2130904063, 2130904091
  };

  /**
   * B puts two small ids, 16842839 and 16842926, at positions 0 and 1. Every later id is much
   * larger and in ascending order, so the first of them, 2130903040, is at position 2.
   */
  public static final int[] B = {
      16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
      2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
      2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
      2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
      2130903071, 2130903072, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903095,
      2130903134, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903162, 2130903163,
      2130903187, 2130903196, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243,
      2130903244, 2130903251, 2130903252, 2130903259, 2130903283, 2130903326, 2130903327, 2130903328,
      2130903336, 2130903338, 2130903362, 2130903363, 2130903365, 2130903366, 2130903367, 2130903468,
      2130903541, 2130903661, 2130903662, 2130903663, 2130903664, 2130903667, 2130903668, 2130903669,
      2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903897, 2130903898,
      2130903899, 2130903918, 2130903920, 2130903937, 2130903939, 2130903940, 2130903941, 2130903958,
      2130903960, 2130903961, 2130903962, 2130903993, 2130903994, 2130904030, 2130904074, 2130904076,
      2130904077, 2130904078, 2130904080, 2130904081, 2130904082, 2130904083, 2130904086, 2130904087,
      2130904127, 2130904128, 2130904130, 2130904131, 2130904167, 2130904176, 2130904177, 2130904178,
      2130904179, 2130904180, 2130904181, 2130904182, 2130904183, 2130904184, 2130904185
  };

  public static final int[] C = {
      2130903105, 2130903115, 2130903117, 2130903470, 2130903843, 2130903880, 2130904166
  };

  /**
   * 2130903113 is position 0 in K and L. It is position 1 in M and N1 and position 4 in E4,
   * because smaller ids sort ahead of it in those arrays.
   */
  public static final int[] K = {
      2130903113, 2130903368, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903463,
      2130903891, 2130903893, 2130903894
  };

  public static final int[] L = {
      2130903113, 2130903368, 2130903555, 2130903558, 2130903560, 2130903561, 2130903564, 2130903576,
      2130903577, 2130903578, 2130903584, 2130903850
  };

  public static final int[] M = {
      16843840, 2130903113, 2130903124, 2130903125, 2130903126, 2130903127, 2130903128, 2130903130,
      2130903131, 2130903132, 2130903450, 2130903966, 2130903969
  };

  public static final int[] Z = {
      2130903081
  };

  /**
   * a0 opens with 16843071 and 16843072, the same pair found at positions 11 and 12 of B1.
   */
  public static final int[] a0 = {
      16843071, 16843072, 2130903177, 2130903178, 2130903179, 2130903181, 2130903182, 2130903183,
      2130903276, 2130903277, 2130903278, 2130903279, 2130903280
  };

  /**
   * b0 has 42 entries, seven small ids followed by 35 larger ones, so its valid indices are 0 to
   * 41.
   */
  public static final int[] b0 = {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903190, 2130903191,
      2130903194, 2130903195, 2130903197, 2130903198, 2130903199, 2130903201, 2130903202, 2130903203,
      2130903204, 2130903205, 2130903206, 2130903207, 2130903212, 2130903213, 2130903214, 2130903216,
      2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903379,
      2130903461, 2130903530, 2130903534, 2130903948, 2130903966, 2130903969, 2130903977, 2130904088,
      2130904092
  };

  /**
   * 2130903964 and 2130903984 occur in both R0 and Z2. They are at positions 4 and 6 in R0 but at
   * positions 1 and 2 in Z2.
   */
  public static final int[] R0 = {
      2130903189, 2130903208, 2130903209, 2130903210, 2130903964, 2130903983, 2130903984
  };

  public static final int[] Z0 = {
      2130904164
  };

  /**
   * h4 holds only b1's first id, 2130903837, so position 0 reads the same id from both arrays and
   * h4 has no position 1.
   */
  public static final int[] b1 = {
      2130903837, 2130903965
  };

  public static final int[] e1 = {
      2130903234, 2130903235, 2130903281, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395,
      2130903396, 2130903397, 2130903846, 2130903953, 2130903955, 2130904014, 2130904113, 2130904114,
      2130904126
  };

  public static final int[] w1 = {
      2130903597, 2130903598
  };

  public static final int[] z1 = {
      16843173, 16843551, 16844359, 2130903082, 2130903581
  };

  public static final int[] A1 = {
      16843015, 2130903157, 2130903164, 2130903165
  };

  /**
   * B1 and E1 share most ids, and C1 shares a long stretch with both. In all three, the ascending
   * run from 2130903599 to 2130903649 leaves out 2130903641.
   */
  public static final int[] B1 = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903086, 2130903119,
      2130903120, 2130903121, 2130903186, 2130903265, 2130903266, 2130903351, 2130903414, 2130903415,
      2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423,
      2130903424, 2130903425, 2130903426, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432,
      2130903599, 2130903600, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606,
      2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903614,
      2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622,
      2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630,
      2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638,
      2130903639, 2130903640, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
      2130903648, 2130903649, 2130903866, 2130903867, 2130903905, 2130903912, 2130904145, 2130904147,
      2130904168
  };

  /**
   * C1 lists 2130903262, 2130903591 and 2130903652, none of which B1 contains.
   */
  public static final int[] C1 = {
      16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
      16843071, 16843072, 16843699, 16843700, 16843840, 2130903119, 2130903120, 2130903121, 2130903186,
      2130903262, 2130903265, 2130903266, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418,
      2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426,
      2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903591, 2130903599, 2130903600,
      2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608,
      2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903614, 2130903615, 2130903616,
      2130903617, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624,
      2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632,
      2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640,
      2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649,
      2130903652
  };

  public static final int[] D1 = {
      2130903268, 2130903916
  };

  /**
   * E1 has 16843189, 16843190 and 2130903325, which B1 lacks, and it lacks B1's last id,
   * 2130904168. The two extra small ids shift everything after them: 2130903086 is position 27 in
   * B1 but 29 in E1. An index written for one array therefore reads a different id from the other.
   */
  public static final int[] E1 = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
      16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
      2130903086, 2130903119, 2130903120, 2130903121, 2130903186, 2130903265, 2130903266, 2130903325,
      2130903351, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420,
      2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903428, 2130903429,
      2130903430, 2130903431, 2130903432, 2130903599, 2130903600, 2130903601, 2130903602, 2130903603,
      2130903604, 2130903605, 2130903606, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611,
      2130903612, 2130903613, 2130903614, 2130903615, 2130903616, 2130903617, 2130903618, 2130903619,
      2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627,
      2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635,
      2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903642, 2130903643, 2130903644,
      2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903866, 2130903867, 2130903905,
      2130903912, 2130904145, 2130904147
  };

  public static final int[] F1 = {
      2130903580, 2130904012
  };

  public static final int[] G1 = {
      16842931, 2130903594, 2130903595, 2130903596, 2130903641, 2130903650, 2130903651
  };

  public static final int[] H1 = {
      2130903094, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903312,
      2130903313
  };

  public static final int[] I1 = {
      2130903092, 2130903093, 2130903118, 2130903237, 2130903356, 2130903449, 2130903992, 2130904095
  };

  public static final int[] J1 = {
      2130903233, 2130903368, 2130903398, 2130903461, 2130903977, 2130903981
  };

  public static final int[] K1 = {
      2130903122, 2130903123
  };

  /**
   * N1's first id, 16842766, also opens R3, C4 and L5, while S3 holds it at position 1 behind
   * 16842754.
   */
  public static final int[] N1 = {
      16842766, 2130903113, 2130903114, 2130903133, 2130903368, 2130903379, 2130903405, 2130903406,
      2130903461, 2130903471, 2130903845, 2130903928, 2130903948, 2130903966, 2130903969, 2130903977,
      2130904161
  };

  /**
   * d2 holds K1's first id alone, so index 0 reads the same id from d2 and K1, and index 1 is
   * valid only in K1.
   */
  public static final int[] d2 = {
      2130903122
  };

  public static final int[] f2 = {
      2130903572, 2130903659
  };

  /**
   * i2 holds seven consecutive ids, 2130903435 to 2130903441, so each position equals the id minus
   * 2130903435; for example, 2130903438 is position 3.
   */
  public static final int[] i2 = {
      2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441
  };

  public static final int[] j2 = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903433, 2130903442, 2130903443, 2130903444,
      2130904152
  };

  public static final int[] k2 = {
      16843017, 16843264, 2130903445
  };

  public static final int[] o2 = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051
  };

  public static final int[] p2 = {
      16843173, 16844052
  };

  public static final int[] q2 = {
      2130903084, 2130903150, 2130903282, 2130903302, 2130903889, 2130903949, 2130903950, 2130903951,
      2130904170
  };

  /**
   * r2 repeats the last three ids of K: 2130903891 sits at position 0 here and at position 8 in K.
   */
  public static final int[] r2 = {
      2130903891, 2130903893, 2130903894
  };

  /**
   * s2 contains the run b7 holds, 16843552 to 16843560 followed by 16843770 and 16843840. s2 puts
   * 16843551 ahead of that run, so each of those ids is one position later in s2 than in b7.
   */
  public static final int[] s2 = {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130903304, 2130903448, 2130903866, 2130903868, 2130904145, 2130904147
  };

  /**
   * t2 and v2 agree on their first 16 ids, at positions 0 to 15, and then differ. t2 ends with
   * 2130904172 to 2130904175 and v2 ends with 2130904171 to 2130904174, so 2130904172 is position
   * 16 in t2 but 17 in v2.
   */
  public static final int[] t2 = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
      16843840, 2130903304, 2130903448, 2130903866, 2130903868, 2130904145, 2130904147, 2130904172,
      2130904173, 2130904174, 2130904175
  };

  public static final int[] u2 = {
      2130903304, 2130903351, 2130903448, 2130903579, 2130903868, 2130903905, 2130903907, 2130903908,
      2130903909, 2130903910, 2130903985, 2130904145
  };

  public static final int[] v2 = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
      16843840, 2130903304, 2130903448, 2130903866, 2130903868, 2130904145, 2130904147, 2130904171,
      2130904172, 2130904173, 2130904174
  };

  public static final int[] w2 = {
      2130903448, 2130903868, 2130903869, 2130903870, 2130903882, 2130903884, 2130903885, 2130904149,
      2130904150, 2130904151
  };

  /**
   * x2 leaves both 2130903630 and 2130903641 out of the 2130903599 to 2130903649 run, whereas B1,
   * C1 and E1 leave out only 2130903641.
   */
  public static final int[] x2 = {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
      2130903119, 2130903120, 2130903121, 2130903186, 2130903265, 2130903266, 2130903599, 2130903600,
      2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608,
      2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903614, 2130903615, 2130903616,
      2130903617, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624,
      2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903631, 2130903632, 2130903633,
      2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903642,
      2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903844,
      2130903848, 2130903852, 2130903856
  };

  public static final int[] y2 = {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130903335, 2130903337, 2130903849, 2130903976
  };

  public static final int[] z2 = {
      16842931, 16842996, 16842997, 16843137
  };

  public static final int[] A2 = {
      16843436, 16843437
  };

  public static final int[] B2 = {
      2130903106, 2130903107, 2130903108, 2130903109
  };

  /**
   * Five consecutive ids, so each position equals the id minus 2130903814.
   */
  public static final int[] C2 = {
      2130903814, 2130903815, 2130903816, 2130903817, 2130903818
  };

  /**
   * D2's only id, 16843296, is position 2 in p4, behind 16842970 and 16843039.
   */
  public static final int[] D2 = {
      16843296
  };

  public static final int[] F2 = {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903113, 2130903114, 2130903290,
      2130903368, 2130903529, 2130903531, 2130903532, 2130903533, 2130903535, 2130903536, 2130903948,
      2130903966, 2130903969, 2130904016, 2130904017
  };

  public static final int[] Z2 = {
      2130903188, 2130903964, 2130903984
  };

  public static final int[] d3 = {
      16843277, 2130903316, 2130903317, 2130903318, 2130903319, 2130903938, 2130904187, 2130904188,
      2130904189
  };

  public static final int[] m3 = {
      16843191, 16843192, 16843193, 16843194, 2130903556, 2130903565, 2130903566, 2130903573,
      2130903574, 2130903578
  };

  public static final int[] x3 = {
      16843237, 2130903180, 2130903190, 2130903192, 2130903193, 2130903194, 2130903948, 2130903966,
      2130903969, 2130904007, 2130904016, 2130904017
  };

  /**
   * y3 and B3 hold the same two ids in the same order but are separate objects, so y3 == B3 is
   * false. T4 holds only their second id, 2130904162, at position 0.
   */
  public static final int[] y3 = {
      2130903164, 2130904162
  };

  public static final int[] B3 = {
      2130903164, 2130904162
  };

  /**
   * E3's two ids, 2130903966 and 2130903969, are also the first two of B4. They sit next to each
   * other in M, b0, N1, F2, x3, a4 and L5.
   */
  public static final int[] E3 = {
      2130903966, 2130903969
  };

  public static final int[] H3 = {
      16843958, 16844159, 2130903658
  };

  public static final int[] L3 = {
      16842804, 16844159, 2130903658
  };

  public static final int[] P3 = {
      2130903875
  };

  public static final int[] R3 = {
      16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };

  public static final int[] S3 = {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
      16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903075, 2130903083, 2130903269,
      2130903535, 2130903536, 2130903881, 2130903972, 2130904133
  };

  public static final int[] T3 = {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903927, 2130904018
  };

  /**
   * Six consecutive ids, so each position equals the id minus 2130903857.
   */
  public static final int[] U3 = {
      2130903857, 2130903858, 2130903859, 2130903860, 2130903861, 2130903862
  };

  public static final int[] V3 = {
      2130903086, 2130903351, 2130903865, 2130903867, 2130903905, 2130904145
  };

  public static final int[] W3 = {
      2130903883, 2130903886
  };

  public static final int[] X3 = {
      2130903090, 2130903303, 2130903591, 2130903863, 2130903866, 2130903978
  };

  public static final int[] Y3 = {
      2130903320, 2130903592
  };

  public static final int[] Z3 = {
      2130904059, 2130904060, 2130904061
  };

  public static final int[] a4 = {
      16842964, 16842973, 16843039, 2130903368, 2130903455, 2130903555, 2130903557, 2130903559,
      2130903560, 2130903561, 2130903562, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569,
      2130903570, 2130903571, 2130903575, 2130903578, 2130903850, 2130903966, 2130903969
  };

  public static final int[] b4 = {
      2130903221, 2130904058
  };

  public static final int[] c4 = {
      2130903348, 2130903349, 2130903350, 2130903657, 2130903840, 2130903847, 2130903871, 2130903878,
      2130903887, 2130904134, 2130904135, 2130904136
  };

  public static final int[] d4 = {
      16843126, 16843465, 2130903888
  };

  public static final int[] e4 = {
      2130904004
  };

  public static final int[] f4 = {
      16843065, 2130903219, 2130903220, 2130903452, 2130903545, 2130903546, 2130903547, 2130903548,
      2130903549, 2130903552, 2130903660, 2130903853, 2130903974, 2130904138
  };

  public static final int[] g4 = {
      16842972, 16843551, 2130903630, 2130903866, 2130904168
  };

  public static final int[] h4 = {
      2130903837
  };

  public static final int[] j4 = {
      2130903854, 2130904165
  };

  public static final int[] k4 = {
      2130903890, 2130903896
  };

  public static final int[] l4 = {
      16842948, 16842987, 16842993, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411,
      2130903593, 2130903947, 2130903991, 2130903997
  };

  public static final int[] m4 = {
      2130903551
  };

  public static final int[] n4 = {
      2130903129
  };

  public static final int[] p4 = {
      16842970, 16843039, 16843296, 16843364, 2130903222, 2130903260, 2130903321, 2130903451,
      2130903537, 2130903590, 2130903934, 2130903935, 2130903956, 2130903957, 2130904019, 2130904027,
      2130904169
  };

  /**
   * q4's ten ids run from 2130903285 to 2130903295 without 2130903290. Positions 0 to 4 hold
   * 2130903285 to 2130903289, and position 5 holds 2130903291.
   */
  public static final int[] q4 = {
      2130903285, 2130903286, 2130903287, 2130903288, 2130903289, 2130903291, 2130903292, 2130903293,
      2130903294, 2130903295
  };

  public static final int[] B4 = {
      2130903966, 2130903969, 2130904016, 2130904017
  };

  public static final int[] C4 = {
      16842766, 16842788, 16843078, 16843486, 16843487, 2130903453, 2130903454, 2130903582, 2130903583,
      2130904096, 2130904097, 2130904098, 2130904099, 2130904100, 2130904104, 2130904105, 2130904106,
      2130904110, 2130904138, 2130904139, 2130904140, 2130904141
  };

  public static final int[] D4 = {
      2130903987, 2130903988, 2130903989
  };

  public static final int[] E4 = {
      16843039, 2130903074, 2130903087, 2130903110, 2130903113, 2130903114, 2130903368, 2130903841
  };

  public static final int[] N4 = {
      16842930, 16843126, 16843131, 16843362, 2130903919
  };

  /**
   * 2130903267 is position 1 here but position 0 in d7.
   */
  public static final int[] O4 = {
      16842960, 2130903267
  };

  public static final int[] P4 = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  public static final int[] Q4 = {
      16843161
  };

  public static final int[] R4 = {
      2130903322
  };

  /**
   * S4 holds 16843074 at position 2, behind 16843044 and 16843045, while y holds the same id at
   * position 0.
   */
  public static final int[] S4 = {
      16843044, 16843045, 16843074, 2130903979, 2130903995, 2130904028, 2130904029, 2130904031,
      2130904101, 2130904102, 2130904103, 2130904137, 2130904142, 2130904143
  };

  public static final int[] T4 = {
      2130904162
  };

  public static final int[] U4 = {
      16842754, 16842994, 16843087
  };

  /**
   * V4's 25 ids climb by one from 2130904032, except that 2130904054 is missing. Positions 0 to 21
   * equal the id minus 2130904032, and later positions are one less than that: 2130904055 is
   * position 22, not 23.
   */
  public static final int[] V4 = {
      2130904032, 2130904033, 2130904034, 2130904035, 2130904036, 2130904037, 2130904038, 2130904039,
      2130904040, 2130904041, 2130904042, 2130904043, 2130904044, 2130904045, 2130904046, 2130904047,
      2130904048, 2130904049, 2130904050, 2130904051, 2130904052, 2130904053, 2130904055, 2130904056,
      2130904057
  };

  public static final int[] v5 = {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
      16843108, 16843692, 16844165, 2130903434, 2130903443, 2130904063, 2130904091
  };

  public static final int[] J5 = {
      2130904089
  };

  /**
   * L5 holds 63 ids, with three small ones first, so its valid indices are 0 to 62.
   */
  public static final int[] L5 = {
      16842766, 16842906, 16843088, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143,
      2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903296, 2130903297,
      2130903298, 2130903299, 2130903300, 2130903301, 2130903371, 2130903372, 2130903373, 2130903374,
      2130903375, 2130903376, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386,
      2130903387, 2130903390, 2130903457, 2130903458, 2130903459, 2130903460, 2130903464, 2130903465,
      2130903466, 2130903467, 2130903900, 2130903901, 2130903902, 2130903903, 2130903904, 2130903913,
      2130903914, 2130903915, 2130903924, 2130903925, 2130903926, 2130903966, 2130903969, 2130903999,
      2130904000, 2130904001, 2130904002, 2130904003, 2130904024, 2130904025, 2130904026
  };

  public static final int[] V6 = {
      16842804, 2130903377, 2130903378
  };

  /**
   * Z6's 30 ids include the six consecutive ids 2130903270 to 2130903275 that also appear in a.
   * They sit at positions 5 to 10 here and at positions 3 to 8 in a.
   */
  public static final int[] Z6 = {
      16842927, 16843072, 2130903158, 2130903231, 2130903232, 2130903270, 2130903271, 2130903272,
      2130903273, 2130903274, 2130903275, 2130903678, 2130903679, 2130903842, 2130903850, 2130903873,
      2130903874, 2130903919, 2130904020, 2130904021, 2130904022, 2130904113, 2130904115, 2130904116,
      2130904117, 2130904118, 2130904119, 2130904120, 2130904121, 2130904122
  };

  public static final int[] a7 = {
      16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903113
  };

  /**
   * All eleven ids here are small ones, with no large id following them.
   */
  public static final int[] b7 = {
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
      16843770, 16843840
  };

  public static final int[] c7 = {
      16842960, 2130903101, 2130903263, 2130903264, 2130903364, 2130903592, 2130903864, 2130903905,
      2130903998, 2130904144, 2130904146
  };

  public static final int[] d7 = {
      2130903267, 2130903943, 2130903944, 2130903945, 2130903946
  };

  public static final int[] e7 = {
      16842752, 16842970, 2130903892, 2130903895, 2130904093
  };

  /**
   * f7 pairs 16842964 with 2130903113 and 2130903114. F2 also opens with 16842964 but puts
   * 2130903113 at position 6.
   */
  public static final int[] f7 = {
      16842964, 2130903113, 2130903114
  };

  /**
   * g7's one id, 16842948, also opens B1, C1, E1, x2 and l4, and it is position 1 in y2.
   */
  public static final int[] g7 = {
      16842948
  };

  /**
   * h7 opens with 16842960, as i, O4 and c7 do, then adds 16842994 and 16842995. 16842994 is also
   * position 0 in g and position 1 in U4.
   */
  public static final int[] h7 = {
      16842960, 16842994, 16842995
  };
}
