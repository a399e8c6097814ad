package android.support.v7.internal.a;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

public class m extends android.support.v7.c.a implements android.support.v7.internal.view.menu.j {
    private WeakReference e;
    final i a;
    private final Context b;
    private android.support.v7.c.b d;
    private final android.support.v7.internal.view.menu.i c;

    public m(i owner, Context context, android.support.v7.c.b callback) {
        super();
        a = owner;
        b = context;
        d = callback;
        c = new android.support.v7.internal.view.menu.i(context).a(1);
        c.a(this);
    }

    @Override
    public MenuInflater a() {
        return new android.support.v7.internal.view.f(b);
    }

    @Override
    public Menu b() {
        return c;
    }

    @Override
    public void c() {
        if (a.a_3 == this) {
            if (!i.b(a.D, a.E, false)) {
                a.b_2 = this;
                a.c = d;
            } else {
                d.a(this);
            }
            d = null;
            a.k(false);
            a.q.b();
            a.p.a().sendAccessibilityEvent(32);
            a.n.setHideOnContentScrollEnabled(a.d);
            a.a_3 = null;
        }
    }

    @Override
    public void d() {
        if (a.a_3 == this) {
            c.g();
            try {
                d.b(this, c);
            } finally {
                c.h();
            }
        }
    }

    public boolean e() {
        c.g();
        try {
            return d.a(this, c);
        } finally {
            c.h();
        }
    }

    @Override
    public void a(View view) {
        a.q.setCustomView(view);
        e = new WeakReference<>(view);
    }

    @Override
    public void a(CharSequence sequence) {
        a.q.setSubtitle(sequence);
    }

    @Override
    public void b(CharSequence sequence) {
        a.q.setTitle(sequence);
    }

    @Override
    public void a(int resId) {
        b(a.j.getResources().getString(resId));
    }

    @Override
    public void b(int resId) {
        a(a.j.getResources().getString(resId));
    }

    @Override
    public CharSequence f() {
        return a.q.getTitle();
    }

    @Override
    public CharSequence g() {
        return a.q.getSubtitle();
    }

    @Override
    public void a(boolean z) {
        super.a(z);
        a.q.setTitleOptional(z);
    }

    @Override
    public boolean h() {
        return a.q.d();
    }

    @Override
    public View i() {
        return e != null ? (View) e.get() : null;
    }

    @Override
    public boolean a(android.support.v7.internal.view.menu.i menu, MenuItem item) {
        return d != null ? d.a(this, item) : false;
    }

    @Override
    public void a(android.support.v7.internal.view.menu.i menu) {
        if (d != null) {
            d();
            a.q.a();
        }
    }
}
