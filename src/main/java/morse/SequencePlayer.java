/*
 * Replays one label at falling speeds, with each step driven by TonePlayer's done callback. onDone
 * reports the speed just finished to MyService's uiModel, pops the next speed from delays and
 * plays the label at that speed with this object as callback. When the list is empty it calls
 * onFinish instead. The first onDone reports index 0, and the list is consumed, so an instance
 * runs its sequence once.
 */
package morse;

import com.elneria.dittocw.service.MyService;

import java.util.LinkedList;
import java.util.Objects;

public final class SequencePlayer implements TonePlayer.DoneCallback {
    public final TonePlayer.DoneCallback onFinish;
    public final String label;
    public final LinkedList delays;
    public int index;
    public final double fallMs;
    public final ServiceHost host;
    public final double riseMs;
    public final double stretch;
    public final int toneHz;
    public final float volume;

    public SequencePlayer(String label, int wpm, int toneHz, double riseMs,
                          double fallMs, float volume, double stretch, ServiceHost host,
                          TonePlayer.DoneCallback callback) {
        this.label = label;
        this.delays = intervalSpeeds(wpm);
        this.toneHz = toneHz;
        this.riseMs = riseMs;
        this.fallMs = fallMs;
        this.volume = volume;
        this.stretch = stretch;
        this.host = host;
        this.onFinish = callback;
    }

    public interface ServiceHost {
    }

    @Override
    public final void onDone() {
        Objects.toString(this.delays);
        ServiceHost host = this.host;
        int value = this.index;
        // The host must be a MyService; any other ServiceHost throws ClassCastException here.
        MyService host2 = (MyService) host;
        host2.uiModel.intervalSpeed = value;
        host2.broadcastUpdate();
        if (this.delays.size() > 0) {
            this.index = ((Integer) this.delays.remove(0)).intValue();
            // The three leading spaces become word gaps of silence before the label.
            String label = new StringBuilder("   ").append(this.label).toString();
            TonePlayer cls = TonePlayer.instance;
            cls.play(label, this.index, -1, this.toneHz, this.riseMs, this.fallMs,
                    this.volume, this.stretch, this);
            return;
        }
        this.onFinish.onDone();
    }

    public static LinkedList intervalSpeeds(int unitLength) {
        LinkedList delays = new LinkedList();
        // For 20 the list is 30, 26, 23, 20, since integer division truncates 160/6 and 140/6.
        delays.add(Integer.valueOf((unitLength * 9) / 6));
        delays.add(Integer.valueOf((unitLength * 8) / 6));
        delays.add(Integer.valueOf((unitLength * 7) / 6));
        delays.add(Integer.valueOf(unitLength));
        return delays;
    }
}
