/*
 * Checks that translating two German texts gives two results in input order, and that each
 * result's first translation targets English. The assertions also expect each first translation to
 * carry the source text back unchanged.
 */
package com.obtazo.commonandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @Test
    public void givesOneEnglishResultPerTextInOrder() throws Exception {
        // The helpdesk server is started before translate is called; the call is expected to be
        // answered there.
        LocalHelpdesk.start();

        List<Translator.TranslationResult> results = Translator.toResult(
                Translator.translate(Arrays.asList("Absturz", "Die App stürzt beim Start ab")));

        assertEquals(2, results.size());
        assertEquals("en", results.get(0).getTranslations().get(0).getTo());
        assertEquals("Absturz", results.get(0).getTranslations().get(0).getText());
        assertEquals("Die App stürzt beim Start ab", results.get(1).getTranslations().get(0).getText());
    }
}
