/*
 * Stores the arguments for one NowPlayingBar call and replays them whenever g is invoked with a
 * composer and a change value.
 */
package unnamed;

public final class InvokableTask implements vg0 {
  public final String title;
  public final String subtitle;
  public final PlayerState playerState;
  public final fg0 onClick;
  public final hg0 onChange;
  public final h71 modifier;

  @Override
  public final Object g(Object composerValue, Object changedValue) {
    gr composer = (gr)composerValue;
    ((Integer)changedValue).getClass();
    // Every call passes the same ic1.s(196609) as the changed argument, whatever the caller
    // supplied.
    int changed = ic1.s(196609);
    KioskHelpers.NowPlayingBar(this.title, this.subtitle, this.playerState, this.onClick, this.onChange, this.modifier, composer, changed);
    return of2.a;
  }

  public InvokableTask(String title, String subtitle, PlayerState playerState, fg0 onClick, hg0 onChange, h71 modifier, int flags) {
    super();
    this.title = title;
    this.subtitle = subtitle;
    this.playerState = playerState;
    this.onClick = onClick;
    this.onChange = onChange;
    this.modifier = modifier;
  }
}
