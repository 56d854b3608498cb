/*
 * Maps short-named int constants onto the app's generated resource ids, with one nested holder per
 * resource type: colours, drawables, view ids, layouts and strings. Every field is assigned
 * straight from an R field, so a lookup through a holder gives the same id as the matching R
 * constant. The holders have no state or behaviour, and code only reads their fields.
 */
package eu.quamera.netsid.internal;

/** The R8-renamed R class read by the toolbar helper and the bindings: renamed field -> resource. */
public final class a {

    /**
     * The private constructor keeps the outer holder from being instantiated, and each nested
     * holder does the same with its own.
     */
    private a() {
    }

    /** Colours. */
    public static final class a_2 {
        /**
         * Here the field name and the resource name differ: l resolves to the toolbar icon colour
         * and s to the toolbar colour, so renaming either colour resource means changing these
         * lines.
         */
        public static final int l = R.color.toolbar_icon;
        public static final int p = R.color.p;
        public static final int s = R.color.toolbar;

        private a_2() {
        }
    }

    /** Drawables. */
    public static final class c {
        public static final int d = R.drawable.d;
        public static final int f = R.drawable.f;
        public static final int w = R.drawable.w;

        private c() {
        }
    }

    /** View ids. */
    public static final class e {
        /**
         * Apart from P, each field carries the name of its id resource, so removing a view id from
         * the resources breaks compilation here.
         */
        public static final int B = R.id.B;
        public static final int C = R.id.C;
        public static final int C0 = R.id.C0;
        public static final int D0 = R.id.D0;
        public static final int E0 = R.id.E0;
        public static final int F0 = R.id.F0;
        public static final int G0 = R.id.G0;
        public static final int H0 = R.id.H0;
        // The one renamed id whose source name is known: IdentificationActivity finds the nav host
        // fragment by R.id.nav_host_fragment, and layout k's FragmentContainerView can carry only
        // one id, so P is that id.
        public static final int P = R.id.nav_host_fragment;
        public static final int S = R.id.S;
        public static final int T = R.id.T;
        public static final int V = R.id.V;
        public static final int c0 = R.id.c0;
        public static final int d0 = R.id.d0;
        public static final int k = R.id.k;
        public static final int m = R.id.m;
        public static final int m0 = R.id.m0;
        public static final int n = R.id.n;
        public static final int n0 = R.id.n0;
        public static final int o = R.id.o;
        public static final int p = R.id.p;
        public static final int s0 = R.id.s0;
        public static final int t0 = R.id.t0;
        public static final int u = R.id.u;
        public static final int v = R.id.v;
        public static final int v0 = R.id.v0;
        public static final int w = R.id.w;
        public static final int w0 = R.id.w0;
        public static final int x = R.id.x;
        public static final int y = R.id.y;
        public static final int z0 = R.id.z0;

        private e() {
        }
    }

    /** Layouts. */
    public static final class g {
        /**
         * Each layout field carries its resource's name, so renaming a layout file means changing
         * its line here too.
         */
        public static final int g = R.layout.g;
        public static final int h = R.layout.h;
        public static final int i = R.layout.i;
        public static final int j = R.layout.j;
        public static final int k = R.layout.k;
        public static final int l = R.layout.l;
        public static final int m = R.layout.m;
        public static final int n = R.layout.n;
        public static final int o = R.layout.o;
        public static final int p = R.layout.p;
        public static final int q = R.layout.q;

        private g() {
        }
    }

    /** Strings. */
    public static final class l {
        /**
         * Case matters: F1 and f1 are two distinct string resources.
         */
        public static final int F1 = R.string.F1;
        public static final int Q = R.string.Q;
        public static final int f1 = R.string.f1;

        private l() {
        }
    }
}
