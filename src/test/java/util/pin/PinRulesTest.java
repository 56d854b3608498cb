package util.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleIdentical;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleLength;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The PIN validation rules ServerManager.init sets through PinAuthService: the list every later PIN change is checked against. */
public class PinRulesTest {

  @Test
  public void rulesSetThroughTheServiceReplaceTheRulesInForce() {
    List<PinRule> rules = new ArrayList<>();
    rules.add(new PinRuleIdentical());
    PinAuthService.setPinValidationRules(rules);

    List<PinRule> inForce = PinRules.getRules();
    assertEquals(1, inForce.size());
    assertTrue(inForce.get(0) instanceof PinRuleIdentical);

    PinRuleLength length = new PinRuleLength(4, 8);
    PinAuthService.setPinValidationRules(Arrays.<PinRule>asList(length, new PinRuleIdentical()));
    assertEquals(2, PinRules.getRules().size());
    assertEquals(length, PinRules.getRules().get(0));
  }
}
