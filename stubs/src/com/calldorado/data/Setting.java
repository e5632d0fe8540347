package com.calldorado.data;

import com.calldorado.Calldorado;

import java.util.Map;

/** Stand-in for the caller-ID SDK's settings: the toggles' states; disabled when none is on. */
public class Setting {
    private final Map<Calldorado.SettingsToggle, Boolean> toggles;

    public Setting(Map<Calldorado.SettingsToggle, Boolean> toggles) {
        this.toggles = toggles;
    }

    public boolean isEnabled(Calldorado.SettingsToggle toggle) {
        return Boolean.TRUE.equals(toggles.get(toggle));
    }

    public boolean isDisabled() {
        return !toggles.containsValue(true);
    }
}
