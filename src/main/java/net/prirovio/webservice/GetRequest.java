package net.prirovio.webservice;

//Just a marker interface to tag a service that is using a get request
public interface GetRequest {
	
}
