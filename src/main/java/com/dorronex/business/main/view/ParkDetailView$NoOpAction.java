package com.dorronex.business.main.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A do-nothing end action whose one shared instance serves every sheet until animateToState picks
 * another.
 */
final class ParkDetailView$NoOpAction extends Lambda implements Function0 {
   public static final ParkDetailView$NoOpAction INSTANCE = new ParkDetailView$NoOpAction();

   public final void execute() {
   }

   public Object invoke() {
      this.execute();
      return Unit.INSTANCE;
   }

   ParkDetailView$NoOpAction() {
      super(0);
   }
}
