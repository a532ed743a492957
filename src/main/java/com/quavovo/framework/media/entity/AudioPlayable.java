/*
 * Adapts an AudioEntity to the Playable interface, passing path and id requests through to it. Two
 * playables count as the same audio only when both are AudioPlayable and their entities match
 * through isTheSame. Duration is reported as 0.
 */
package com.quavovo.framework.media.entity;

import com.quavovo.framework.media.audio.Playable;

public class AudioPlayable implements Playable {
	private AudioEntity	message;
	
	public AudioEntity getMessage() {
		return message;
	}
	
	public AudioPlayable(AudioEntity m) {
		message = m;
	}
	
	@Override
	public String getPath() {
		return message.getPath();
	}

	@Override
	public boolean isAudioEqual(Playable playable) {
		if(AudioPlayable.class.isInstance(playable)) {
			AudioPlayable a = (AudioPlayable)playable;
			return message.isTheSame(a.getMessage());
		}
		return false;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public String getAudioId() {
		// A null entity yields a null id instead of a call on it.
		if (message != null) {
			return message.getAudioId();
		}else {
			return null;
		}
	}

}
