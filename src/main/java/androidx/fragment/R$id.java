/*
 * Groups three named integer constants in a final class that only holds them.
 */
package androidx.fragment;

public final class R$id {
  public static final int fragment_container_view_tag = 2131231074;
  
  public static final int special_effects_controller_view_tag = 2131231396;
  
  public static final int visible_removing_fragment_view_tag = 2131231510;
  
  /**
   * The private constructor keeps code outside this class from creating instances.
   */
  private R$id() {}
}
