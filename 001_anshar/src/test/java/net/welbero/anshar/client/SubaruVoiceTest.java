package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * Subaru's forbidden-word pipeline on the wathe client: the voicechat client sound event hands the microphone frame
 * on, the speech activity detector and the 48 to 16 kHz resampler work on made audio, and the recognizer, which has
 * no Vosk model here, answers with the code's own model message.
 */
class SubaruVoiceTest extends ClientScene {
    @Test
    void microphoneAudioReachesTheRecognizerWhichReportsTheMissingModel() throws Exception {
        host("wathe", "alice", "bob", "carol", "dave");
        ClassLoader loader = game.loader();
        short[] voice = tone(300, 8000);
        Method onClientSound = loader.loadClass("de.maxhenkel.voicechat.plugins.PluginManager").getMethod("onClientSound", short[].class, boolean.class);

        // Before the round nobody is Subaru: the frame goes out untouched and nothing is recognized.
        assertArrayEquals(voice, (short[]) onClientSound.invoke(null, voice, false));
        game.run("start");
        for (String line : new String[]{"anshar role assign bob serial_killer", "anshar role assign carol priestess",
                "anshar role assign dave wanderer", "anshar role assign alice subaru"}) game.run(line);
        String heard = "";
        for (int i = 0; i < 40 && !heard.contains("Voice model is invalid"); i++) {
            onClientSound.invoke(null, voice, false);
            heard += game.run("tick 1");
            Thread.sleep(50);
        }
        assertTrue(heard.contains("[to alice] Voice model is invalid: ") && heard.contains("vosk-model"), heard);
        // Nothing was recognized, so the frame is not muted.
        assertArrayEquals(voice, (short[]) onClientSound.invoke(null, voice, false));

        Object detector = create(loader, "net.welbero.anshar.client.voice.SpeechActivityDetector");
        Method isSpeech = detector.getClass().getDeclaredMethod("isSpeech", short[].class);
        isSpeech.setAccessible(true);
        assertTrue((boolean) isSpeech.invoke(detector, (Object) voice));
        assertFalse((boolean) isSpeech.invoke(detector, (Object) new short[960]));
        assertFalse((boolean) isSpeech.invoke(detector, (Object) new short[0]));

        Object resampler = create(loader, "net.welbero.anshar.client.voice.BandLimitedResampler");
        Method resample = resampler.getClass().getDeclaredMethod("resample", short[].class);
        resample.setAccessible(true);
        resample.invoke(resampler, (Object) voice);
        short[] speech = (short[]) resample.invoke(resampler, (Object) voice);
        assertEquals(320, speech.length);
        assertTrue(rms(speech) > 5000, "300 Hz passes the low-pass filter");
        // 20 kHz is above the 7.2 kHz cut-off of the 16 kHz output.
        resample.invoke(resampler, (Object) tone(20000, 8000));
        assertTrue(rms((short[]) resample.invoke(resampler, (Object) tone(20000, 8000))) < 200);
    }

    /** One 20 ms frame of a 48 kHz sine. */
    static short[] tone(double hertz, double amplitude) {
        short[] frame = new short[960];
        for (int i = 0; i < frame.length; i++) frame[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hertz * i / 48000.0));
        return frame;
    }

    static double rms(short[] samples) {
        double sum = 0;
        for (short sample : samples) sum += (double) sample * sample;
        return Math.sqrt(sum / samples.length);
    }

    static Object create(ClassLoader loader, String name) throws ReflectiveOperationException {
        Constructor<?> constructor = loader.loadClass(name).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
