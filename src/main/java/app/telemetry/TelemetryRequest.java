package app.telemetry;

import tasks.TaskCompleter;

import connection.ClientAction;

import client.TelemetryData;

/**
 * Sends one TelemetryData to the connected service and completes the task with a null result.
 */
public final class TelemetryRequest implements ClientAction {
    public final TelemetryData request;

    public TelemetryRequest(TelemetryData telemetryData) {
        this.request = telemetryData;
    }

    @Override
    public final void accept(Object client, Object completer) {
        TelemetryData telemetryData = this.request;
        ((TelemetryServiceInterface) ((TelemetryServiceClient) client).getService()).log(telemetryData);
        ((TaskCompleter) completer).setResult(null);
    }
}
