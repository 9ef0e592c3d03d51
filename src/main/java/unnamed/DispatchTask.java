/*
 * Runs one of a fixed set of actions on a stored target, chosen by kind each time b() is called.
 * The constructor fixes kind and target. b() casts target to the type its branch expects and
 * returns a computed object, a Boolean, or the shared of2.a value. Kinds 0 to 27 have their own
 * branches and any other kind falls to the default. Every throwable raised inside a branch leaves
 * b() unchanged through sneakyThrow.
 */
package unnamed;

import android.os.Trace;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;

public final class DispatchTask extends lr0 implements fg0 {
  // selects which action b() performs on the target
  public final int kind;
  /**
   * The branch chosen by kind casts this object, so a kind paired with a target of another type
   * throws ClassCastException in b().
   */
  public final Object target;

  @Override
  public final Object b() {
    try {
      int kind = this.kind;
      // ok is read by kinds 21 and 24 as the true result, and absent is read by kind 21 as the
      // null fallback.
      boolean ok = true;
      // n holds kind 9's result as 1 or 0 and is also kind 17's loop index, so it must start at 0.
      int n = 0;
      sr0 absent = null;
      of2 unit = of2.a;
      Object target = this.target;
      switch (kind) {
        case 0:
          {
            ((zm) target).C.b();
            return Boolean.TRUE;
          }
        case 1:
          y21.m(((x8) target).j, null);
          return unit;
        case 2:
          {
            yg1 state = ((i9) target).q;
            // Flips the stored Boolean, so true becomes false and false becomes true.
            state.setValue(!(Boolean) state.getValue());
            return unit;
          }
        case 3:
          ax.A((j9) target);
          return unit;
        case 4:
          ((v9) target).b = null;
          return unit;
        case 5:
          {
            xt holder = (xt) target;
            ut value = ut.a;
            holder.a.setValue(value);
            return unit;
          }
        case 6:
          return ((xu0) target).d();
        case 7:
          return new s92((gf1) target, 0.0F);
        case 8:
          {
            ((ke0) target).I0();
            return unit;
          }
        case 9:
          {
            // The search starts at root.h and follows g10 delegates. When that walk yields no
            // node, it scans the m chains, and the first ke0 reached decides the returned Boolean.
            g71 root = (pe0) target;
            ce0 callback = ce0.l;
            g71 node = root.h;
            x91 stack = null;
            while (true) {
              if (node == null) {
                if (!root.h.u) {
                  sm0.b("visitChildren called on an unattached node");
                }
                // This fallback scan starts from head.m, or from what be.d adds to the queue when
                // head has no m.
                x91 queue = new x91(new g71[16]);
                g71 head = root.h;
                g71 child = head.m;
                if (child == null) {
                  be.d(queue, head);
                } else {
                  queue.b(child);
                }
                outer: while (true) {
                  int size = queue.j;
                  if (size == 0) {
                    break;
                  }
                  size--;
                  g71 current = (g71) queue.k(size);
                  // When a node's k lacks bit 0x400, its m chain is not walked; be.d(queue,
                  // current) is called instead.
                  if ((current.k & 0x400) == 0) {
                    be.d(queue, current);
                    continue;
                  }
                  inner: while (true) {
                    if (current == null) {
                      continue outer;
                    }
                    // Only nodes whose j has bit 0x400 are examined; any other node just advances
                    // along m.
                    if ((current.j & 0x400) != 0) {
                      x91 pending = null;
                      while (current != null) {
                        if (current instanceof ke0) {
                          ke0 focusNode = (ke0) current;
                          if (focusNode.I0().a) {
                            // For a ke0 with I0().a set the result is L0(7); otherwise it is ya1.m
                            // with 7 and ce0.l.
                            n = focusNode.L0(7) ? 1 : 0;
                            break inner;
                          }
                          n = ya1.m(focusNode, 7, callback) ? 1 : 0;
                          break inner;
                        }
                        if ((current.j & 0x400) != 0 && current instanceof g10) {
                          g71 delegate = ((g10) current).w;
                          int count = 0;
                          // The loop counts the flagged delegates. With exactly one, the walk
                          // continues straight into it. With more, every flagged delegate goes
                          // onto pending and they are popped one at a time through be.g.
                          for (; delegate != null; delegate = delegate.m) {
                            if ((delegate.j & 0x400) != 0) {
                              if (++count == 1) {
                                current = delegate;
                              } else {
                                if (pending == null) {
                                  pending = new x91(new g71[16]);
                                }
                                if (current != null) {
                                  pending.b(current);
                                  current = null;
                                }
                                pending.b(delegate);
                              }
                            }
                          }
                          if (count == 1) {
                            continue;
                          }
                        }
                        current = be.g(pending);
                      }
                      continue outer;
                    }
                    current = current.m;
                  }
                  break;
                }
              } else {
                if (!(node instanceof ke0)) {
                  if ((node.j & 0x400) != 0 && node instanceof g10) {
                    g71 delegate = ((g10) node).w;
                    int count = 0;
                    // This is the same delegate expansion as the fallback scan, using stack
                    // instead of pending.
                    for (; delegate != null; delegate = delegate.m) {
                      if ((delegate.j & 0x400) != 0) {
                        if (++count == 1) {
                          node = delegate;
                        } else {
                          if (stack == null) {
                            stack = new x91(new g71[16]);
                          }
                          if (node != null) {
                            stack.b(node);
                            node = null;
                          }
                          stack.b(delegate);
                        }
                      }
                    }
                    if (count == 1) {
                      continue;
                    }
                  }
                  node = be.g(stack);
                  continue;
                }
                ke0 focusNode = (ke0) node;
                if (focusNode.I0().a) {
                  n = focusNode.L0(7) ? 1 : 0;
                } else {
                  n = ya1.m(focusNode, 7, callback) ? 1 : 0;
                }
              }
              // When no ke0 is reached, n stays 0 and the result is false.
              return n != 0;
            }
          }
        case 10:
          return uc1.n(((nv) target).g());
        case 11:
          {
            Object systemService = ((View) ((gc) target).i).getContext().getSystemService("input_method");
            // getClass() throws NullPointerException before the cast if getSystemService returned
            // null.
            systemService.getClass();
            return (InputMethodManager) systemService;
          }
        case 12:
          {
            Object systemService = ((View) ((bn0) target).h).getContext().getSystemService("input_method");
            systemService.getClass();
            return (InputMethodManager) systemService;
          }
        case 13:
          {
            ls0 layout = ((hs0) target).M;
            layout.p.G = true;
            oy0 secondary = layout.q;
            if (secondary != null) {
              secondary.A = true;
            }
            return unit;
          }
        case 14:
          {
            ns0 entry = (ns0) target;
            // handle.k() runs only when entry.f holds false and c is non-null.
            if (!(Boolean) entry.f.getValue()) {
              wr handle = entry.c;
              if (handle != null) {
                handle.k();
              }
            }
            return unit;
          }
        case 15:
          return new nu0((qu1) target, k70.h);
        case 16:
          return new BaseInputConnection(((yu0) target).a, false);
        case 17:
          {
            i71 owner = (i71) target;
            x91 nodeValues = owner.c;
            x91 nodes = owner.b;
            x91 layoutValues = owner.e;
            // Clears f, then drains two paired lists, d with e and then b with c; index i in one
            // list belongs to index i in the other.
            owner.f = false;
            HashSet set = new HashSet<>();
            x91 layoutNodes = owner.d;
            Object[] layoutItems = layoutNodes.h;
            int layoutCount = layoutNodes.j;
            // Each node with u set goes to i71.b together with the one set shared by both passes.
            for (int index = 0; index < layoutCount; index++) {
              hs0 layoutNode = (hs0) layoutItems[index];
              io1 value = (io1) layoutValues.h[index];
              g71 head = layoutNode.L.f;
              if (head.u) {
                i71.b(head, value, set);
              }
            }
            // Both pairs of lists are cleared with g() even when an entry was skipped because u
            // was false.
            layoutNodes.g();
            layoutValues.g();
            Object[] nodeItems = nodes.h;
            int nodeCount = nodes.j;
            for (; n < nodeCount; n++) {
              g71 node = (xf) nodeItems[n];
              io1 value = (io1) nodeValues.h[n];
              if (node.u) {
                i71.b(node, value, set);
              }
            }
            nodes.g();
            nodeValues.g();
            // Because set holds each xf at most once, J0() runs once per distinct item, even if
            // both passes added it.
            for (xf item : (HashSet<xf>) set) {
              item.J0();
            }
            return unit;
          }
        case 18:
          return ((fb1) target).d;
        case 19:
          return ((jb1) target).H0();
        case 20:
          {
            hg0 block = (hg0) target;
            js1 scope = tb1.Q;
            block.a(scope);
            // w is recomputed from scope.q after block runs, so it reflects the s, u and t values
            // the block left.
            scope.w = scope.q.a(scope.s, scope.u, scope.t);
            return unit;
          }
        case 21:
          {
            im1 popup = (im1) target;
            sr0 coordinates = im1.i(popup);
            // Returns true only when im1.i gives coordinates whose I() holds and the popup content
            // size is non-null; any missing piece returns false.
            return (coordinates != null && coordinates.I() ? coordinates : absent) == null
                || popup.getPopupContentSize_bOM6tXw() == null ? false : ok;
          }
        case 22:
          return gb1.f(((Number) ((fg0) target).b()).floatValue(), 0.0F, 1.0F);
        case 23:
          {
            lp1 owner = (lp1) target;
            // g is cleared before b() runs. endSection sits in finally, so the trace section
            // closes even when b() throws.
            owner.g = null;
            Trace.beginSection("OnPositionedDispatch");
            try {
              owner.b();
            } finally {
              Trace.endSection();
            }
            return unit;
          }
        case 24:
          {
            ys provider = (ys) target;
            // Returns true only when WindowExtensionsProvider has a public getWindowExtensions
            // whose return type is exactly the loaded WindowExtensions class. A missing class or
            // method throws, and the catch below rethrows it.
            Class<?> providerClass = provider.a.loadClass("androidx.window.extensions.WindowExtensionsProvider");
            providerClass.getClass();
            Method declaredMethod = providerClass.getDeclaredMethod("getWindowExtensions", null);
            Class extensionsClass = provider.a.loadClass("androidx.window.extensions.WindowExtensions");
            extensionsClass.getClass();
            declaredMethod.getClass();
            return !declaredMethod.getReturnType().equals(extensionsClass)
                || !Modifier.isPublic(declaredMethod.getModifiers()) ? false : ok;
          }
        case 25:
          {
            us0 owner = ((f62) target).a();
            hs0 root = owner.h;
            int childCount = ((u91) root.o()).h.j;
            // Nothing happens unless owner.u differs from the root's current child count.
            if (owner.u != childCount) {
              n91 map = owner.m;
              Object[] values = map.c;
              long[] metadata = map.a;
              // Each long in metadata carries eight one-byte slot entries, read lowest byte first.
              // lastGroup is the last long scanned; for example, length 3 gives groups 0 and 1.
              int lastGroup = metadata.length - 2;
              if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                  long word = metadata[group];
                  // A group is skipped when this bit test matches all eight bytes. Otherwise each
                  // byte below 128 sets d on values[group * 8 + slot].
                  if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                    // The shifted term is 0 for earlier groups and 1 for the last. With lastGroup
                    // 1, group 0 reads 8 slots, group 1 reads 7, and the loop then stops.
                    int slots = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slots; slot++) {
                      if ((0xffL & word) < 128L) {
                        ((ns0) values[(group << 3) + slot]).d = true;
                      }
                      word >>= 8;
                    }
                    if (slots != 8) {
                      break;
                    }
                  }
                  if (group == lastGroup) {
                    break;
                  }
                  group++;
                }
              }
              // After flagging, a root with n set gets hs0.W unless M.e is already set; a root
              // without n gets hs0.Y unless root.q() is true.
              if (root.n != null) {
                if (!root.M.e) {
                  hs0.W(root, false, 7);
                }
              } else if (!root.q()) {
                hs0.Y(root, false, 7);
              }
            }
            return unit;
          }
        case 26:
          return new BaseInputConnection(((pa2) target).a, false);
        case 27:
          {
            jb2 node = (jb2) target;
            // F is cleared before the three calls, and the branch always reports TRUE.
            node.F = null;
            nc1.l(node);
            ko0.H(node);
            ax.A(node);
            return Boolean.TRUE;
          }
        default:
          // Any kind outside 0 to 27, negatives included, ends here and returns the target's own
          // b().
          return ((nd2) target).b();
      }
    } catch (Throwable thrown) {
      // Checked exceptions, such as those from kind 24's reflection, pass through here without
      // being wrapped.
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions unchanged without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public DispatchTask(int kind, Object target) {
    // Passes 0 to lr0; kind and target are final and never change after this.
    super(0);
    this.kind = kind;
    this.target = target;
  }
}
