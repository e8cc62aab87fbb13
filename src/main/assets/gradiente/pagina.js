// Shared by the e-ticket's frames: reads their query string and fills them in.
function param(nome) {
  var partes = location.search.substring(1).split('&');
  for (var i = 0; i < partes.length; i++) {
    var par = partes[i].split('=');
    if (par[0] == nome) { return decodeURIComponent(par.slice(1).join('=')); }
  }
  return '';
}

// Draws the ticket's code with bwip-js; bestatico asks for nothing beyond that.
function desenha(opcoes) {
  opcoes.text = param('code');
  opcoes.scale = 3;
  bwipjs.toCanvas('codigo', opcoes);
}

// The place, gate, sector, subsector, row (f) and seat (l) as text.
function mostraLocal() {
  ['e', 'p', 's', 'hss', 'ss', 'f', 'l'].forEach(function (id) {
    document.getElementById(id).textContent = param(id);
  });
  document.getElementById('hs').textContent = param('hs') || 'Portão';
}
